package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Processes a loaded bitmap on a worker thread and shows it on the main thread.
 */
public interface Displayer {
    /**
     * DisplayBitmapTask ignores the returned bitmap.
     */
    Bitmap display(Bitmap bitmap, ImageView imageView);

    Bitmap process(Bitmap bitmap);
}
