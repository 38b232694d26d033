/*
 * No-op CaptchaLoadCallback for callers that must supply a listener but ignore every loading
 * event.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

public class EmptyLoadingListener implements CaptchaLoadCallback {
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingComplete(Bitmap bitmap) {

    }

    @Override
    public void onLoadingCancelled() {

    }

    @Override
    public void onLoadingFailed() {

    }
}
