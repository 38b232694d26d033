/*
 * Hosts one ActivityStarter handed over through a static slot: setPendingHandler stores it, and
 * onCreate takes it, clears the slot and lets it start its activity. Each later activity result
 * goes back to that same starter, which decides when this activity finishes.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.baidu.game.publish.base.utils.ActivityUtils;
import com.baidu.game.publish.base.utils.Logger;

/**
 * 辅助处理结果的Activity
 *
 * @see ActivityStarter
 */
public final class AssistActivity extends Activity {

    static private ActivityStarter pendingHandler;

    static public void setPendingHandler(ActivityStarter handler) {
        pendingHandler = handler;
    }

    private ActivityStarter handler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            boolean fin = handler.onActivityResult(this, requestCode, resultCode, data);
            if (fin) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityUtils.requestOrientation(this);
        super.onCreate(savedInstanceState);
        Logger.info("AssistActivity", "onCreate: AssistActivity");
        // The slot is cleared once taken so a later launch cannot reuse this starter; with nothing
        // pending the activity just finishes.
        ActivityStarter pending = pendingHandler;
        if (pending == null) {
            finish();
            return;
        }
        handler = pending;
        pendingHandler = null;
        pending.startActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
