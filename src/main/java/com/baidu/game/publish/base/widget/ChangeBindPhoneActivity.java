/*
 * Shows the screen for changing a bound phone for a user passed in the intent, inside a blank
 * activity driven by a ViewControllerManager. A cancel result is recorded first and a missing user
 * closes everything. Otherwise the factory's controller is shown with the intent extras, and back
 * presses, activity results and configuration changes go to the manager.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.presenter.BaseChangeBindPhoneViewController;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class ChangeBindPhoneActivity extends LoginAwareActivity {
    private ViewControllerManager mPresenter;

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
        // Only the controller on screen is resumed; this activity does not resize its window on
        // rotation.
        mPresenter.resumeCurrent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records -40 with the cancel text before anything else, so an exit that does not replace
        // the result reports a cancel.
        unregisterLoginListener();

        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        View view = LayoutInflater.from(this).inflate(
                ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(view);

        mPresenter = ViewControllerManager.create(this, (ViewGroup) view);

        LoginUser user = getIntent().getParcelableExtra("bundle_key_user");
        // With no user, the manager closes all screens and no controller is shown.
        if (user == null) {
            mPresenter.finishAll();
            return;
        }

        // The whole extras bundle, user included, becomes the controller's arguments.
        Bundle bundle = getIntent().getExtras();

        BaseChangeBindPhoneViewController presenter = AccountComponentFactory.getInstance().getBindAccount(mPresenter);
        mPresenter.showNext(presenter, bundle);
    }


    private void unregisterLoginListener() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", -40);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_cancel")));
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public ViewControllerManager getSession() {
        return mPresenter;
    }

}
