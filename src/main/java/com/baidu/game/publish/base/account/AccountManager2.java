package com.baidu.game.publish.base.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.presenter.BaseLoginAutoViewController;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import java.util.UUID;

import org.json.JSONObject;

public class AccountManager2 {

    private static void submitPendingRequests(final Context context) {
        try {
            HttpExecutor.getThreadPool().submit(new Runnable() {
                @Override
                public void run() {
                    if (HttpExecutor.requestWithRetry(context, HttpExecutor.DEFAULT_LISTENER)) {
                        HttpExecutor.checkRequest(context, HttpExecutor.DEFAULT_LISTENER);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loginAsGuest(Context context) {
        LoginUser loginUser = LoginUser.readSaved(context);
        if (loginUser == null) {

            //原生默认游客登录
            loginUser = new LoginUser();

            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            loginUser.setCpUid(uuid);
            loginUser.setAccountName(uuid);
            loginUser.setDisplayName(uuid.substring(0, 8));
            loginUser.setAccessToken("");
            loginUser.setGuest(true);
            AutoLoginToken autoLoginToken = new AutoLoginToken();
            autoLoginToken.setType(AccountHelper.accountType);
            autoLoginToken.setUid("0");
            autoLoginToken.setSign("0");
            loginUser.setAutoLoginToken(autoLoginToken);
            SharedPrefsStore sharedPrefsStore = SharedPrefsStore.getInstance(context);
            sharedPrefsStore.setBoolean("nativeGuest", true);
        } else if(!loginUser.isGuest()) {
            loginUser.setGuest(true);
        }
        CommonParams.getInstance().onLoginSuccess(context, loginUser);
        loginUser.saveAutoLogin(context);
        submitPendingRequests(context);
        StatManager.getInstance(context).trackEvent("guest_set");
        StatManager.getInstance(context).trackEvent("login_success");
    }

    public static void clearAutoLogin(Context context) {
        SharedPrefsStore sharedPrefsStore = SharedPrefsStore.getInstance(context);
        sharedPrefsStore.remove("nativeAutoLogin");
    }

    public static boolean isAutoLoginAllowed(BaseLoginAutoViewController baseLoginAutoViewController) {
        return baseLoginAutoViewController.canAutoLogin();
    }

    public static void applyGuestLoginResult(Context context, JSONObject loginResult) {
        JSONObject guestResult = loginResult.optJSONObject("guest_login_result");
        if (guestResult != null && !TextUtils.isEmpty(JsonUtils.getString(guestResult, "AccessToken"))) {
            LoginUser loginUser = LoginUser.readSaved(context);
            if (loginUser != null) {
                SharedPrefsStore sharedPrefsStore = SharedPrefsStore.getInstance(context);
                sharedPrefsStore.setBoolean("nativeGuest", false);
                String token = JsonUtils.getString(guestResult, "AccessToken");
                loginUser.setAccessToken(token);
                AutoLoginToken autoLoginToken = new AutoLoginToken();
                autoLoginToken.setType(AccountHelper.accountType);
                String sign = JsonUtils.getString(guestResult, "AutoLoginSign");
                String uid = JsonUtils.getString(guestResult, "AccountID");

                String loginType = JsonUtils.getString(guestResult, "loginType");
                autoLoginToken.setUid(uid);
                autoLoginToken.setSign(sign);

                autoLoginToken.setLoginType(loginType == null ? "" : loginType);

                loginUser.setAutoLoginToken(autoLoginToken);

                String hasPhoneNum = JsonUtils.getString(guestResult, "HasPhoneNum");
                String baiduToken = JsonUtils.getString(guestResult, "Baidu_AccessToken");

                String baiduUid = JsonUtils.getString(guestResult, "BaiduOauthID");
                String ueda = JsonUtils.getString(guestResult, "Ueda");
                String userName = JsonUtils.getString(guestResult, "UserName");
                String localName = JsonUtils.getString(guestResult, "DisplayName");

                loginUser.setAccountName(userName);
                if (localName != null) {
                    if (localName.length() > 8) {
                        loginUser.setDisplayName(localName.substring(0, 8));
                    }
                }
                try {
                    loginUser.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                loginUser.setBaiduAccessToken(baiduToken);
                loginUser.setBaiduOauthUid(baiduUid);
                loginUser.setLoginType(loginType);
                if (!TextUtils.isEmpty(ueda)) {
                    loginUser.setUeda(ueda);
                }
                String isGuest = JsonUtils.getString(guestResult, "IsGuest");
                try {
                    loginUser.setGuest(Integer.parseInt(isGuest) != 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                CommonParams.getInstance().saveLoginUser(context, loginUser);
                CommonParams.getInstance().onLoginSuccess(context, loginUser);
                loginUser.saveAutoLogin(context);
            }
        }
    }
}
