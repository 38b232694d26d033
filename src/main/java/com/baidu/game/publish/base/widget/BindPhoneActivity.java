/*
 * Shows the phone-binding screen for a user passed in the intent, inside a blank activity driven
 * by a ViewControllerManager. onCreate first records a cancel result. It then either closes
 * everything when no user was supplied, or pushes the factory's bind controller with the full
 * intent extras. Back presses, activity results and configuration changes go to the manager, and a
 * touch that hides the soft keyboard is swallowed.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.presenter.BaseBindPhoneViewController;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class BindPhoneActivity extends LoginAwareActivity {
    private ViewControllerManager mPresenter;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that closes the keyboard is not passed on, so the tap that dismisses the
        // keyboard does not also press whatever lies under it.
        if (hideSoftInput(this, ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.dispatchActivityResult(requestCode, resultCode, data);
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
        mPresenter.resumeCurrent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the cancel result (-40) up front, so any exit that does not replace it reports a
        // cancel to the caller.
        unregisterLoginListener();

        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        Logger.info("BindPhoneActivity", "onCreate");
        View view = LayoutInflater.from(this).inflate(
                ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(view);

        mPresenter = ViewControllerManager.create(this, (ViewGroup) view);

        LoginUser user = getIntent().getParcelableExtra("bundle_key_user");
        // Without a user there is nothing to bind, so the manager closes everything and onCreate
        // stops before any controller is shown.
        if (user == null) {
            Logger.error("BindPhoneActivity", "Get user is null! Can not start binding");
            mPresenter.finishAll();
            return;
        }

        // All extras, including the user, are passed to the controller as its bundle.
        Bundle bundle = getIntent().getExtras();

        BaseBindPhoneViewController bindPresenter = AccountComponentFactory.getInstance().getAccountInfo(mPresenter);
        mPresenter.showNext(bindPresenter, bundle);
    }

    private void unregisterLoginListener() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", -40);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_cancel")));
        setResult(Activity.RESULT_OK, intent);
    }

    private boolean hideSoftInput(Activity activity, MotionEvent event) {
        View v = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Returns true only when an input method manager and a focused view both exist and hiding
        // the keyboard reports success. Otherwise the touch goes through normally.
        if (manager != null && v != null) {
            return manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        return false;
    }

    @Override
    public ViewControllerManager getSession() {
        return mPresenter;
    }
}
