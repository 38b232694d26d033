package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Run by {@link AssistActivity}: starts the target and reads its result.
 */
public interface ActivityStarter {
    /**
     * Receives the result of the activity that startActivity launched.
     */
    boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void startActivity(Activity activity);
}
