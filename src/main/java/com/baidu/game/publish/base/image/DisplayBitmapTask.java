package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

/**
 * Runs on the request's Handler thread: shows the bitmap unless the view has moved on to another
 * load, then reports completion.
 */
public class DisplayBitmapTask implements Runnable {
    private final Bitmap bitmap;
    private final ImageLoadingInfo loadingInfo;

    public DisplayBitmapTask(Bitmap bitmap, ImageLoadingInfo loadingInfo) {
        this.bitmap = bitmap;
        this.loadingInfo = loadingInfo;
    }

    @Override
    public void run() {
        String currentCacheKey = CaptchaManager.getInstance().getLoadingUriForView(loadingInfo.imageView);
        // If the view has since been given another URI, or none, this bitmap is stale. It is
        // reported as cancelled so it cannot overwrite the newer load.
        if (!loadingInfo.memoryCacheKey.equals(currentCacheKey)) {
            loadingInfo.listener.onLoadingCancelled();
            return;
        }
        loadingInfo.options.getDisplayer().display(bitmap, loadingInfo.imageView);
        loadingInfo.listener.onLoadingComplete(bitmap);
    }
}
