/*
 * Hosts the login screen and decides on opening whether to auto-login with a stored account, log
 * in as a guest, or hand back to the controller. onCreate records a login-cancel result and allows
 * a single running instance through a static flag. It then sizes the window, creates the
 * ViewControllerManager and calls onLoginSuccess, which shows the factory's login controller and
 * then calls onLogout. onLogout, with an asynchronous account lookup, chooses between the
 * controller's autoLogin and finishWithResult.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.AccountComponentFactory;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.presenter.BaseLoginAutoViewController;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class LoginActivity extends LoginAwareActivity {
    // Non-zero while an instance is running; a second launch finishes at once
    private static short sActiveFlag = 0;
    private ViewControllerManager mPresenter;
    /**
     * One-shot: called for the next activity result after the manager has seen it, then cleared.
     */
    private ActivityResultCallback mResultCallback;
    private BaseLoginAutoViewController mLoginPresenter;
    private Activity mActivity;
    private boolean mReleased = true;
    private boolean mChangeAccount = false;
    /**
     * Taken from the intent's login-local extra. It selects the guest branch in finishWithResult
     * and is copied to the controller's autoLoginEnabled.
     */
    boolean mLocalLogin = false;

    private void onLogout() {
        // When switching accounts, no stored account is tried.
        if (mChangeAccount) {
            finishWithResult();
        } else {
            // In WEAK_LINE mode, if isAutoLoginAllowed returns true for the controller, onLogout
            // stops here without the account lookup.
            if (Constant.sdkMode == BDGameSDKSetting.SDKMode.WEAK_LINE) {
                boolean result = AccountManager.isAutoLoginAllowed(mLoginPresenter);
                if (result)
                    return;
            }
            AccountHelper.getAccountInfo((Context) this, new Callback<Passport>() {
                @Override
                public void onResult(int resultCode, String resultDesc, Passport user) {
                    // A missing account, or one whose token is not valid, goes straight to
                    // finishWithResult.
                    if ((user == null) || (!user.isTokenValid())) {
                        finishWithResult();
                        return;
                    }

                    boolean firstLogin = BdpPrefs.isAllowed(mActivity);
                    // Auto-login needs three conditions: the intent's autologin extra (true when
                    // absent), BdpPrefs.isAllowed, and not switching accounts. Failing any one
                    // goes to finishWithResult.
                    if ((LoginActivity.this.
                            getIntent().
                            getBooleanExtra("bundle_key_autologin", true)) && (firstLogin) && (!mChangeAccount)) {
                        mLoginPresenter.autoLogin(user);
                    } else {
                        finishWithResult();
                    }
                }
            });
        }
    }

    /**
     * Clears the guard from outside, whichever instance holds it. registerLoginListener, by
     * contrast, releases it only in the instance that set it.
     */
    public static void resetLaunchGuard() {
        sActiveFlag = 0;
    }

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", -1002);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_passport_login_cancel")));
        setResult(Activity.RESULT_OK, intent);
    }

    private void finishWithResult() {
        // Guest login runs at once, but the success result (code 0 with the login text) is handed
        // to the controller 600 ms later on the main looper.
        if (mLocalLogin) {
            AccountManager.loginAsGuest(this);
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                public void run() {
                    mLoginPresenter.setFinishActivityCallbackResult(0,
                            getString(ResourceUtils.getStringId(LoginActivity.this, "bdp_passport_login")), null);
                }
            };
            handler.postDelayed(runnable, 600L);
        } else {
            // Otherwise control goes back to the controller through onAutoLoginStart.
            unregisterLoginListener();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that dismisses the soft keyboard is consumed here and not delivered to the
        // views.
        if (hideSoftInput(this, ev)) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // The H5 close broadcast is sent 300 ms after super.finish(), from a Handler on the
        // calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
                sendBroadcast(intent);
            }
        }, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.dispatchActivityResult(requestCode, resultCode, data);
        if (mResultCallback != null) {
            mResultCallback.onResult(requestCode, resultCode, data);
            mResultCallback = null;
        }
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
        // Null in a duplicate instance that finished at the guard before the manager was created.
        if (mPresenter != null) {
            mPresenter.resumeCurrent();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("LoginActivity", "onCreate");

        // Set before the guard check, so a duplicate launch that finishes right away still returns
        // -1002 with the login-cancel text.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        mActivity = this;
        onLoginSuccess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        registerLoginListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            registerLoginListener();
        }
    }

    private void adjustWindowLayout(Configuration newConfig) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params == null) {
            params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    private void registerLoginListener() {
        // Releases the static guard at most once, and only in the instance that set it. onPause on
        // finishing and onDestroy both call it.
        if (!mReleased) {
            mReleased = true;
            sActiveFlag = 0;
        }
    }

    private void onLoginSuccess() {
        mLocalLogin = getIntent().getBooleanExtra("bundle_key_login_local", false);
        mChangeAccount = getIntent().getBooleanExtra("bundle_key_changeaccount_flag", false);

        BaseLoginAutoViewController autoLoginPresenter = AccountComponentFactory.getInstance().getLoginAccount(mPresenter);
        mLoginPresenter = autoLoginPresenter;
        autoLoginPresenter.autoLoginEnabled = mLocalLogin;
        // The controller is shown without a back stack entry, and onAutoLoginStop is called on it
        // before onLogout decides what happens next.
        mPresenter.showNextWithoutStack(mLoginPresenter, null);
        mLoginPresenter.onAutoLoginStop();
        onLogout();
    }

    public void unregisterLoginListener() {
        mLoginPresenter.onAutoLoginStart();
    }

    private boolean hideSoftInput(Activity activity, MotionEvent event) {
        View v = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (manager != null && v != null) {
            return manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        return false;
    }

    @Override
    public ViewControllerManager getSession() {
        return mPresenter;
    }

    /**
     * Receives activity results forwarded by onActivityResult; a stored instance gets one result
     * only.
     */
    public interface ActivityResultCallback {
        void onResult(int requestCode, int resultCode, Intent data);
    }
}
