/*
 * Decides whether the logged-in user passes real-name verification and reports the outcome through
 * AuthResultCallback. startAuth (login flow) and startAuthAfterLogin (the other flow) set
 * loginFlow, which steers every later branch: whether the config switch can skip the check, the
 * From value sent to the server, and how IsEnterCashier is read. submitAuth queries the server
 * under a loading dialog; an unverified user goes to the tip screen (guest accounts in the login
 * flow) or straight to the AuthenticateController form, whose success is saved to preferences and
 * the current user. Every outcome except the tip's re-login button passes through notifyResult,
 * which applies the force setting.
 */
package com.baidu.game.publish.base.operation.authenticate;

import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.operation.authenticate.api.AuthResult;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.LoadingDialog;

public class AuthenticateFlow {

    private String oauthId;
    /**
     * Set by each entry point before checkRealName and read again inside later callbacks, so
     * starting another flow on this instance before the first finishes changes how the first one's
     * results are handled.
     */
    private boolean loginFlow = true;
    private LoadingDialog loading;
    private ViewControllerManager host;
    private AuthResultCallback callback;
    /**
     * Passed unchanged to authenticateIdentity; set it before calling either start method.
     */
    public int authType = 0;

    public interface AuthResultCallback {
        /**
         * 认证结果回调
         * @param auth :0=通过，1=认证失败，2=重新登录
         * @param code :错误码
         * @param msg :错误信息
         */
        void onResult(int auth, int code, String msg);
    }

    public AuthenticateFlow(ViewControllerManager host, AuthResultCallback callback) {
        this.host = host;
        this.callback = callback;
        loading = new LoadingDialog(host.getActivity());
    }

    private void checkRealName() {
        // The config switch can skip the check only in the login flow; startAuthAfterLogin always
        // reaches the user lookup.
        if (!SdkConfig.getInstance().isRealNameAuthOpen() && loginFlow) {
            Logger.debug("BaiduPublishSDK", "realNameAuthOpen: " + SdkConfig.getInstance().isRealNameAuthOpen());
            notifyResult(true, 0, null);
            return;
        }
        LoginUser user = AccountManager.getInstance().getLoginUser();
        Logger.debug("BaiduPublishSDK", "LoginUser: " + user);
        // No logged-in user counts as a failure with code 1.
        if (user == null) {
            notifyResult(false, 1, null);
            return;
        } else {
            submitAuth(user);
            return;
        }
    }

    public void startAuthAfterLogin() {
        loginFlow = false;
        checkRealName();
    }

    public void startAuth() {
        // When the config does not ask for a check at login, startAuth passes at once without
        // touching loginFlow.
        if (!SdkConfig.getInstance().isRealNameAuthCheckWayLogin()) {
            notifyResult(true, 0, null);
            return;
        }
        loginFlow = true;
        checkRealName();
    }

    private void submitAuth(final LoginUser user) {
        loading.showLoading(null);
        // From is "0" for the login flow and "1" otherwise.
        String from = loginFlow ? "0" : "1";
        AccountHelper.authenticateIdentity(host.getActivity(), user.getAccessToken(), from, authType, new Callback<AuthResult>() {
            @Override
            public void onResult(int code, String msg, AuthResult result) {
                // The dialog is hidden before any branch, errors included.
                loading.hide();
                if (code == 0 && result != null ) {
                    // IsRealNameAuth "0" means not yet verified; any other value is treated as
                    // verified and the result is cached under its OAuth id.
                    if ("0".equals(result.getIsRealNameAuth())) {
                        // 用户信息未实名认证
                        oauthId = result.getAuthUrl();
                        showTipOrAuth(loginFlow, user, result);
                    } else {
                        // 已实名认证
                        BdpPrefs.setAuthenticateState(host.getActivity(), result.getOauthId(), result.toJson());
                        if (loginFlow) {
                            notifyResult(true, 0, null);
                        } else {
                            // Outside the login flow, IsEnterCashier "0" passes and any other
                            // value fails with code 2, carrying the server's AuthInfo as the
                            // message.
                            if (result.getEnterCashier().equals("0")) {
                                notifyResult(true, 0, null);
                            } else {
                                notifyResult(false, 2, result.getAuthInfo());
                            }
                        }
                    }
                } else {
                    // Request failures forward the original code and message; a success code with
                    // a null result also lands here, reported as code 0 with passed false.
                    notifyResult(false, code, msg);
                }
            }
        });
    }

    private void showTipOrAuth(boolean isSDKLogin, final LoginUser user, final AuthResult result) {
        // 如果是游客帐号，显示实名认证提示
        if (AccountHelper.isGuestAccount() && isSDKLogin) {
            AuthenticateTipController tipCont = new AuthenticateTipController(host, new AuthenticateTipController.TipListener() {
                @Override
                public void onReLogin() {
                    callback.onResult(2, 2, "重新登陆");
                }

                @Override
                public void onGoAuth() {
                    showAuthController(user, result);
                }
            });
            host.showNext(tipCont, null);
        } else {
            showAuthController(user, result);
        }
    }

    private void showAuthController(LoginUser user, final AuthResult result) {
        // 不需要实名认证时直接回调成功
        if (!loginFlow && result.getCashierNeedAuthenticate() == 0) {
            notifyResult(true, 0, null);
            return;
        }
        AuthenticateController authCont = new AuthenticateController(host, new AuthenticateController.AuthResultListener() {
            @Override
            public void onAuthenticated(AuthResult result) {
                saveAuthInfo(result);
                if (loginFlow) {
                    notifyResult(true, 0, null);
                } else {
                    // Here only IsEnterCashier "1" fails, so unlike submitAuth a value such as "2"
                    // passes.
                    if (result.getEnterCashier().equals("1")) {
                        notifyResult(false, 2, result.getAuthInfo());
                    } else {
                        notifyResult(true, 0, null);
                    }
                }
            }
        });
        host.showNext(authCont, null);
    }

    private void saveAuthInfo(AuthResult result) {
        // The preference write comes before the parsing below, so it is kept even if parsing
        // throws.
        BdpPrefs.setAuthenticateState(host.getActivity(), result.getOauthId(), result.toJson());
        try {
            // 当前用户
            LoginUser curUser = AccountManager.getInstance().getLoginUser();
            if (null != curUser) {
                // A non-numeric IsRealNameAuth or AntiAddictionTime throws, is caught and printed,
                // and may leave the user with only the auth type updated.
                curUser.setRealNameAuthType(Integer.parseInt(result.getIsRealNameAuth()));
                if (!TextUtils.isEmpty(result.getAntiAddictionTime())) {
                    curUser.setAntiAddictionTime(Long.parseLong(result.getAntiAddictionTime()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyResult(boolean passed, int code, String msg) {
        // auth is 0 whenever passed is true or force is off, and 1 only for a forced failure; for
        // example passed false with force off still reports auth 0 together with the failing code.
        // The toast is shown only for forced failures in the login flow.
        boolean force = SdkConfig.getInstance().isRealNameAuthForce();
        if (!passed && force && loginFlow) {
            Toast.makeText(host.getActivity(), "实名认证失败，退出登录", Toast.LENGTH_LONG).show();
        }
        int auth = passed || !force ? 0 : 1;
        callback.onResult(auth, code, msg);
    }
}
