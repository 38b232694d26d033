/*
 * Starts a given activity for a result and turns the Intent it returns into one Callback call.
 * startActivity() takes a fresh request code, copies the calling activity's intent extras into the
 * new Intent and applies a transition. Results must then be passed to onActivityResult(), which
 * claims only the one with that request code.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class ActivityResultHandler implements ActivityStarter {

    private Callback callback;
    private Class<?> activityClass;
    /**
     * Static, so request codes are unique across all handlers: the first startActivity() uses
     * 1001, the next uses 1002, and so on.
     */
    private static int requestCodeSeed = 1000;
    private int requestCode;

    private int enterAnim = 0;
    private int exitAnim = 0;

    public ActivityResultHandler(Callback callback, Class<?> activityClass) {
        this.callback = callback;
        this.activityClass = activityClass;
    }

    private Intent buildIntent(Activity activity) {
        Intent intent = new Intent();
        Bundle extras = activity.getIntent().getExtras();

        if (extras != null) {
            intent.putExtras(extras);
        }

        intent.setClass(activity, activityClass);
        return intent;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns true for the matching code even when no data came back, so the caller knows the
        // result was claimed; in that case the callback is not called.
        if (requestCode == this.requestCode) {
            if (callback != null && data != null) {
                int innerResultCode = data.getIntExtra(
                        "intent_key_callback_result_code",
                        0);
                String innerResultDesc = data.getStringExtra(
                        "intent_key_callback_result_desc");

                Parcelable extraData = data.getParcelableExtra("intent_key_callback_extradata");
                callback.onResult(innerResultCode, innerResultDesc, extraData);
                // Clearing the callback means a result is delivered at most once, even if the same
                // result is passed in again.
                callback = null;
            }

            return true;
        }

        return false;
    }

    @Override
    public void startActivity(Activity activity) {
        requestCode = ++requestCodeSeed;
        activity.startActivityForResult(buildIntent(activity), requestCode);
        // The custom pair is used only when both values are nonzero; with the defaults of 0, the
        // fade pair is applied.
        if (enterAnim != 0 && exitAnim != 0) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        } else {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
