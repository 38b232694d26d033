/*
 * Notified as a display request starts, is cancelled, fails, or completes with a bitmap.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

public interface CaptchaLoadCallback {

    public void onLoadingStarted();

    public void onLoadingCancelled();

    public void onLoadingFailed();

    public void onLoadingComplete(Bitmap loadedBitmap);

}
