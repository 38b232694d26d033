/*
 * Base type for share handlers that ShareActivity drives; its constructor stores neither the
 * activity nor the callback.
 */
package com.baidu.game.publish.base.share;

import android.app.Activity;
import android.content.Intent;

public abstract class ShareHandler {
    public ShareHandler(Activity activity, ShareCallback shareCallback) {
    }

    public abstract void share();

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void shareLink();
}
