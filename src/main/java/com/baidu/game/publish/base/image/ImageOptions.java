/*
 * Immutable holder of the four settings a single load consults: memory caching, scale type, bitmap
 * config, and the Displayer that processes and shows the result. All are fixed in the constructor
 * and only read back through getters.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

/**
 * Per-load display options.
 */
public class ImageOptions {
    private final boolean cacheInMemory;
    private final ImageScaleType imageScaleType;
    private final Bitmap.Config preferredConfig;
    private final Displayer displayer;

    public ImageOptions(boolean cacheInMemory, ImageScaleType imageScaleType, Bitmap.Config preferredConfig, Displayer displayer) {
        this.cacheInMemory = cacheInMemory;
        this.imageScaleType = imageScaleType;
        this.preferredConfig = preferredConfig;
        this.displayer = displayer;
    }

    /**
     * Default options: cached in memory, sampled by powers of two, decoded at four bytes per
     * pixel, and shown through a SimpleDisplayer.
     */
    public static ImageOptions createSimple() {
        return new ImageOptions(true, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.ARGB_8888, new SimpleDisplayer());
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public ImageScaleType getImageScaleType() {
        return imageScaleType;
    }

    public Bitmap.Config getPreferredConfig() {
        return preferredConfig;
    }

    public Displayer getDisplayer() {
        return displayer;
    }
}
