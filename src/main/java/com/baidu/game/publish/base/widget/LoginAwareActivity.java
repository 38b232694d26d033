/*
 * Activity base that watches login broadcasts while it is alive. onCreate builds a LoginReceiver
 * and a callback and adds the callback. The callback reacts to two codes: 0 (success) and -1003
 * (logout, after showing a toast). Both close every screen of the session, or only this activity
 * when there is no session. The listener is torn down in onPause once the activity is finishing,
 * or else in onDestroy, and the teardown can safely run twice.
 */
package com.baidu.game.publish.base.widget;

import android.os.Bundle;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public abstract class LoginAwareActivity extends ThemedActivity {
    protected LoginReceiver loginReceiver;
    protected Callback<Void> loginCallback;

    private void registerLoginListener() {
        String selfName = getClass().getSimpleName();
        // Matched by simple class name, so any class whose simple name equals LoginActivity's
        // skips registration, leaving loginReceiver and loginCallback null.
        if (selfName.equals(LoginActivity.class.getSimpleName())) {
            return;
        }
        loginReceiver = new LoginReceiver(this);
        loginCallback = new Callback<Void>() {
            @Override
            public void onResult(int resultCode, String resultDesc, Void data) {
                // Any other code, including the receiver's default of -1001 when the broadcast
                // carries none, is ignored.
                switch (resultCode) {
                    case 0:
                        onLoginSuccess();
                        break;
                    case -1003:
                        onLogout();
                        break;
                }
            }
        };
    }

    private void onLoginSuccess() {
        // getSession() is called again for the call, so the subclass must return the same non-null
        // value both times.
        if (getSession() != null) {
            getSession().finishAll();
        } else {
            finish();
        }
    }

    private void onLogout() {
        Logger.info("GameService", "LoginWatchActivity onDispatchLogout");
        ToastUtils.show(this,
                ResourceUtils.getString(this, "bdp_passport_invalid_passport"));

        if (getSession() != null) {
            getSession().finishAll();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerLoginListener();
        // Does nothing when registration was skipped, since both fields are then null.
        setLoginListening(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLoginListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering as soon as a finishing activity pauses stops broadcasts from reaching it
        // before onDestroy. The later call in onDestroy then finds loginReceiver null and does
        // nothing.
        if (isFinishing()) {
            unregisterLoginListener();
        }
    }

    private void setLoginListening(boolean set) {
        if (loginReceiver != null && loginCallback != null) {
            if (set) {
                loginReceiver.addCallback(loginCallback);
            } else {
                loginReceiver.removeCallback(loginCallback);
            }
        }
    }

    private void unregisterLoginListener() {
        setLoginListening(false);
        if (loginReceiver != null) {
            loginReceiver.unregister();
            // Nulled so a second teardown neither removes the callback nor unregisters again.
            loginReceiver = null;
        }
    }

    protected abstract ViewControllerManager getSession();


}
