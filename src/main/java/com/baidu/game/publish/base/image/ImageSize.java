package com.baidu.game.publish.base.image;

/**
 * Target width and height of a load, in pixels.
 */
public class ImageSize {
    private final int width;
    private final int height;

    /**
     * Not validated; zero or negative sizes are stored as given.
     */
    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
