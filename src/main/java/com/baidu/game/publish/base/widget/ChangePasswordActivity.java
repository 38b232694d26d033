/*
 * Shows the change-password screen in a full-width window anchored to the bottom, with only one
 * instance running at a time. A static flag marks an instance as active, and a second launch while
 * it is set finishes at once with the cancel result recorded first. The instance that set the flag
 * clears it once, in onPause when finishing or in onDestroy, whichever runs first.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.account.presenter.BaseChangePasswordViewController;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class ChangePasswordActivity extends ThemedActivity {
    // Non-zero while an instance is running; a second launch finishes at once
    private static short sActiveFlag = 0;
    private ViewControllerManager mPresenter;
    /**
     * Stays true until this instance takes the launch guard. An instance that finished because
     * another was active keeps it true, so its teardown cannot clear the other's flag.
     */
    private boolean mReleased = true;

    private void resetLaunchGuard() {
        // Clears the flag at most once per instance, since onPause and onDestroy may both call
        // this.
        if (!mReleased) {
            mReleased = true;
            sActiveFlag = 0;
        }
    }

    private void startChangePassword() {
        BaseChangePasswordViewController presenter = AccountComponentFactory.getInstance().getSwitchAccount(mPresenter);
        mPresenter.showNext(presenter, null);
    }

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", -40);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_cancel")));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        if (!mPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustWindowLayout(newConfig);
        // mPresenter is still null in an instance that finished at the guard, because onCreate
        // returned before creating it.
        if (mPresenter != null) {
            mPresenter.resumeCurrent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cancel result (-40) is set before the guard check, so even a rejected duplicate
        // returns a result.
        setCancelResult();
        if (sActiveFlag != 0) {
            finish();
            return;
        }
        sActiveFlag = 1;
        mReleased = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }


        View view = LayoutInflater.from(this).inflate(
                ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(view);

        adjustWindowLayout(getResources().getConfiguration());

        mPresenter = ViewControllerManager.create(this, (ViewGroup) view);

        // On Android P and later, cutout mode is set to default and the content is laid out full
        // screen with stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                            |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        startChangePassword();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetLaunchGuard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the guard on a finishing pause lets a new launch succeed before onDestroy
        // arrives.
        if (isFinishing()) {
            resetLaunchGuard();
        }
    }

    private void adjustWindowLayout(Configuration newConfig) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params == null) {
            params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Only the width is forced to fill; an existing height is kept.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
