/*
 * Displayer that passes bitmaps through unchanged: process returns its input, and display sets it
 * on the view and returns it.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 只可主线程调用
 *
 */
public final class SimpleDisplayer implements Displayer {

    @Override
    public Bitmap display(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }
}
