/*
 * Share handler whose three operations do nothing, so a ShareActivity given this handler starts no
 * share and ignores activity results.
 */
package com.baidu.game.publish.base.share;

import android.app.Activity;
import android.content.Intent;

public class DefaultShareHandler extends ShareHandler {
    public DefaultShareHandler(Activity activity, ShareCallback shareCallback) {
        super(activity, shareCallback);
    }

    @Override
    public void share() {}

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {}

    @Override
    public void shareLink() {}
}
