/*
 * Hosts an authentication flow in a blank activity whose window fills the screen, and turns the
 * flow's outcome into the activity result. onCreate inflates the layout, sizes the window and
 * creates the ViewControllerManager over the inflated root. It then hands that manager to an
 * AuthenticateFlow, whose callback writes the result and finishes. Intent extras decide which
 * start method the flow uses and supply the value given to it as authType.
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
import android.view.WindowManager;

import com.baidu.game.publish.base.operation.authenticate.AuthenticateFlow;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class AuthenticateActivity extends LoginAwareActivity {
    private ViewControllerManager mPresenter;
    /**
     * Read from the intent's money extra, defaulting to 0, and passed unchanged to the flow as its
     * authType.
     */
    private int mMoney = 0;

    @Override
    public void onBackPressed() {
        // The view controllers get the back key first. The default back handling, which finishes
        // the activity, runs only when they return false.
        if (!mPresenter.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a default failure result before anything runs, so a caller still gets a result if
        // the activity ends before the flow reports back (a logout, for example).
        setCallbackResult(1, 1, null);

        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }

        View view = LayoutInflater.from(this).inflate(
                ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(view);
        adjustWindowLayout(getResources().getConfiguration());

        mPresenter = ViewControllerManager.create(this, (ViewGroup) view);

        // When the extra is missing it defaults to true, which takes the startAuth path.
        boolean checkWayLogin = getIntent().getBooleanExtra("intent_key_is_check_way_login", true);
        mMoney = getIntent().getIntExtra("intent_key_money", 0);
        setLoginListening(checkWayLogin);
    }


    private void setLoginListening(boolean checkWayLogin) {
        // The callback overwrites the default result set in onCreate and then finishes, so the
        // caller receives whatever codes the flow reported.
        AuthenticateFlow flow = new AuthenticateFlow(mPresenter, new AuthenticateFlow.AuthResultCallback() {
            @Override
            public void onResult(int resultCode, int errorCode, String errorMessage) {
                setCallbackResult(resultCode, errorCode, errorMessage);
                finish();
            }
        });
        flow.authType = mMoney;
        if (checkWayLogin)
            flow.startAuth();
        else
            flow.startAuthAfterLogin();
    }

    private void adjustWindowLayout(Configuration newConfig) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int height = DisplayUtils.getScreenHeight(this);
        int width = DisplayUtils.getScreenWidth(this);
        // When the window has no attributes, new ones are built from the measured screen size.
        // Otherwise the existing ones are stretched to fill the parent in both directions.
        if (params == null) {
            params = new WindowManager.LayoutParams(width, height);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(params);
    }

    private void setCallbackResult(int resultCode, int errorCode, String msg) {
        Intent intent = new Intent();

        // On success the stored code is 0. Otherwise errorCode is stored and resultCode is
        // dropped, so onResult(1, -5, msg) returns -5. The Android result is RESULT_OK either way,
        // so callers must read the extra.
        if (resultCode == 0)
            intent.putExtra("intent_key_callback_result_code", resultCode);
        else
            intent.putExtra("intent_key_callback_result_code", errorCode);
        intent.putExtra("intent_key_callback_result_desc", msg);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected ViewControllerManager getSession() {
        return mPresenter;
    }
}
