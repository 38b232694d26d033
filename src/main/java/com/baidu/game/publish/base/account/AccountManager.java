/*
 * Holds the one in-memory logged-in user for the process and routes login, logout and guest-login
 * flows through it. Known accounts are persisted by an AccountStore, which reads and writes an
 * encrypted account file. An allow flag in BdpPrefs decides whether stored accounts may be offered
 * again. State changes are announced to the app's own package by broadcast intents, and a weakly
 * held invalid-login listener is told when a logged-in session is dropped. Most members that read
 * or change loginUser are synchronized on the singleton, so the login state is handled under one
 * lock.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.SessionManager;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.passport.AccessTokenRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.async.AccountFlowTask;
import com.baidu.game.publish.base.async.TaskCallback;
import com.baidu.game.publish.base.account.presenter.BaseLoginAutoViewController;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

public class AccountManager {

    /**
     * The current session user; null means logged out. setLoginUser replaces it, and
     * clearLoginUser, clearLoginState and resetLogin set it back to null.
     */
    private LoginUser loginUser;
    /**
     * Each call on the store re-reads the account file, so this instance keeps no account data of
     * its own.
     */
    private AccountStore store = new AccountStore();
    /**
     * Held weakly so that registering does not keep the listener alive; once the listener is
     * collected, notifyLoginInvalid skips it without error.
     */
    private WeakReference<InvalidLoginListener> invalidListener;
    /**
     * Receives online-time results, which postOnlineTime delivers on the main thread; null means
     * no receiver is registered.
     */
    private Callback<Long> timeCallback;

    /**
     * Copied from AccountHelper.accountType once, when the singleton is built, so later changes to
     * that static are not seen here; clearAll passes it to the store.
     */
    private int loginAccountType = AccountHelper.accountType;

    private AccountManager() {

    }

    /**
     * Built on first use through the holder class, which relies on JVM class initialization to
     * construct it exactly once across threads.
     */
    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null when the allow flag is off, or when the newest stored account lacks a valid
     * token.
     */
    public Passport findBestAccount(Context context) {
        return store.loadBestAccount(context);
    }

    /**
     * Stamps the record with the current time so it ranks newest; third-party users are not
     * written and give false.
     */
    public boolean persistUser(Context context, LoginUser user) {
        return store.storeLoginUser(context, user, TimeUtils.currentTime());
    }

    public void updateUser(Context context, LoginUser user) {
        // A false result from persistUser, such as for a third-party user, also switches the allow
        // flag off, so findBestAccount returns null until a later persist succeeds.
        setAllowed(context, persistUser(context, user));
        // Records the last login under the token's account type, so the user must carry a non-null
        // auto-login token.
        BdpPrefs.setLastLoginTime(context, user.getAutoLoginToken().getType());

    }

    public void refreshSignTime(Context context, AutoLoginToken token, long timeMillis) {
        store.refreshSignTime(context, token, timeMillis);
    }

    public static void setAllowed(Context context, boolean value) {
        BdpPrefs.setAllowed(context, Boolean.valueOf(value));
    }

    public Passport findAccountByToken(Context context, AutoLoginToken token) {
        return store.findByToken(context, token);
    }

    /**
     * Uses the same action as broadcastLogout, which sends -1003, so receivers tell the two apart
     * by result_code; setPackage keeps the intent inside this app.
     */
    public static void broadcastLoginSuccess(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", 0);
        intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void sendPlainBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void sendPlainBroadcastAgain(Context context) {
        Intent intent = new Intent();
        intent.setAction("");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void broadcastLogout(Context context) {
        Logger.debug("GameService", "brocastLogout :");
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", -1003);
        intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_logout")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Passing null unregisters the listener; otherwise only a weak reference to it is kept.
     */
    public synchronized void setInvalidLoginListener(InvalidLoginListener listener) {
        if (listener == null) {
            this.invalidListener = null;
        } else {
            this.invalidListener = new WeakReference<>(listener);
        }
    }

    /**
     * Fires only while a user is logged in and the listener is still reachable; otherwise it
     * returns quietly.
     */
    public synchronized void notifyLoginInvalid(Context context, String s) {
        Logger.debug("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser == null));
        if (loginUser != null) {
            Logger.debug("GameService", "LoginStateInvalid InvalidListener  : " + (invalidListener == null));
            if (invalidListener == null) {
                return;
            } else {
                InvalidLoginListener listener = invalidListener.get();
                Logger.debug("GameService", "LoginStateInvalid listener  : " + (listener == null));
                if (listener != null) {
                    listener.onLoginInvalid(context, s);
                }
            }
        }
    }

    private void clearLoginState(Context context, String s) {
        // Notifies before clearing, because notifyLoginInvalid does nothing once loginUser is
        // null; the logout broadcast is sent only if a user was actually present.
        notifyLoginInvalid(context, s);
        if (loginUser != null) {
            loginUser = null;
            broadcastLogout(context);
        }
    }

    public synchronized void setLoginUser(Context context, LoginUser user) {
        // A current user with an empty access token, such as a native guest built by loginAsGuest,
        // is replaced without any broadcast; otherwise the new user is installed and exactly one
        // of three broadcasts follows.
        if (loginUser == null || (loginUser != null&& TextUtils.isEmpty(loginUser.getAccessToken()))){
            loginUser = user;
        }else{
            boolean guest2guest = false;
            boolean token2guest = false;
            // Both flags need the same cp uid on the old and new user. An old guest becoming a
            // non-guest sets guest2guest. Otherwise, any auto-login login type other than the
            // empty string, null included, sets token2guest. A different uid always leads to the
            // login-success broadcast.
            if (loginUser != null && loginUser.getCpUid() != null &&loginUser.getCpUid().equals(user.getCpUid())) {
                if (loginUser.isGuest()&&user.isNotGuest()){
                    guest2guest = true;
                }else{
                    String loginType = loginUser.getAutoLoginToken().getLoginType();
                    if(!"".equals(loginType)) {
                        token2guest = true;
                    }
                }
            }

            loginUser = user;
            if (guest2guest){
                sendPlainBroadcastAgain(context);
            }else if (token2guest){
                sendPlainBroadcast(context);
            }else{
                broadcastLoginSuccess(context);
            }
        }

    }

    /**
     * Drops the session without broadcasts or listener calls; the result tells whether there was a
     * user to drop.
     */
    public synchronized boolean clearLoginUser(Context context) {
        if (loginUser == null) {
            return false;
        }
        loginUser = null;
        return true;
    }

    /**
     * Returns 0 when nobody is logged in.
     */
    public long getOnlineTime() {
        return loginUser != null ? loginUser.getOnlineTime() : 0;
    }

    public synchronized LoginUser getLoginUser() {
        return loginUser;
    }

    public synchronized String getUeda() {
        return loginUser == null ? null : loginUser.getUeda();
    }

    /**
     * Ignored when no user is logged in, so the value is not kept for a later login.
     */
    public synchronized void setUeda(String ueda) {
        if (loginUser != null) {
            loginUser.setUeda(ueda);
        }
    }

    public synchronized String getAccessToken() {
        return loginUser == null ? null : loginUser.getAccessToken();
    }

    public synchronized boolean isLoggedIn() {
        return loginUser != null;
    }

    public synchronized boolean logout(Context context) {
        // Switches auto-offering of stored accounts off even when nobody is logged in.
        setAllowed(context, false);
        if (loginUser == null) {
            return false;
        }
        // The token is read for the server request before clearLoginState sets the user to null.
        sendAccessTokenRequest(context, loginUser.getAccessToken());
        clearLoginState(context, "");
        return true;
    }

    public void logout(Callback<Void> callback) {
        // Maps the boolean to result code 0 after a logout and -1 when no user was logged in,
        // using the session's context.
        callback.onResult(logout(SessionManager.getInstance().getContext()) ? 0 : -1, null, null);
    }

    /**
     * The same local teardown as logout, but with no server request and the allow flag left
     * unchanged.
     */
    public synchronized void onLogout(Context context) {
        clearLoginState(context, "");
    }

    public synchronized void resetLogin(Context context) {
        // Clears the session kept in CommonParams, then drops the user without notifying the
        // listener or broadcasting.
        CommonParams.getInstance().setSession(context, null);
        if (loginUser != null) {
            loginUser = null;
        }
    }

    private static void sendAccessTokenRequest(Context context, String token) {
        // Runs asynchronously through an AccountFlowTask, so logout returns without waiting for
        // the server.
        AccessTokenRequest request = AccessTokenRequest.newInstance(context, token);
        TaskCallback callback = new TaskCallback<>(context, request, null);
        new AccountFlowTask(context, callback).start();
    }

    private static class InstanceHolder {
        static AccountManager instance = new AccountManager();
    }

    /**
     * Posts to the main looper so the callback runs on the UI thread; with no callback registered,
     * the result is dropped.
     */
    public synchronized void postOnlineTime(final int errorCode, final long time) {
        if (timeCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    timeCallback.onResult(errorCode, "", time);
                }
            });
        }
    }

    public void setTimeCallback(Callback<Long> callback) {
        this.timeCallback = callback;
    }

    public void clearAll(Context context) {
        // Clears store entries of the account type captured at construction, then drops the
        // in-memory user.
        store.clearType(context, loginAccountType);
        clearLoginUser(context);
    }

    public void setVoidCallback(Callback<Void> callback) {

    }
    public boolean sendHeartbeat(Context context){
        // Sends a session access-token request for the current token, which may be null when
        // logged out. The main-thread callback ignores the result, and true is returned without
        // waiting.
        com.baidu.game.publish.base.session.AccessTokenRequest request = com.baidu.game.publish.base.session.AccessTokenRequest.create(context,getInstance().getAccessToken());
        Logger.debug("", "登录成功立即触发一次心跳");
        HttpExecutor.createInstance().dispatch(request, MainThreadCallback.wrap(new Callback<Void>() {
            @Override
            public void onResult(int i, String s, Void aVoid) {
            }
        }));
        return true;
    }

    private static void submitPendingRequests(final Context context) {
        try {
            // Runs on the HttpExecutor pool: requestWithRetry goes first, and checkRequest runs
            // only when it reports true. Submission errors are printed rather than thrown, so
            // guest login still finishes.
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

    /**
     * Reuses the saved user if there is one and forces its guest flag on; otherwise it builds a
     * fresh local guest. Either way the user goes through CommonParams.onLoginSuccess, is saved
     * for auto-login and triggers the pending-request flush, and two stat events are tracked.
     */
    public static void loginAsGuest(Context context) {
        LoginUser loginUser = LoginUser.readSaved(context);
        if (loginUser == null) {

            //原生默认游客登录
            loginUser = new LoginUser();

            // A UUID with its dashes removed is 32 hex characters. It becomes both the cp uid and
            // the account name, and the display name keeps its first 8 characters.
            String uuid = UUID.randomUUID().toString().replaceAll("-", "");
            loginUser.setCpUid(uuid);
            loginUser.setAccountName(uuid);
            loginUser.setDisplayName(uuid.substring(0, 8));
            // An empty access token lets setLoginUser replace this user later without
            // broadcasting.
            loginUser.setAccessToken("");
            loginUser.setGuest(true);
            AutoLoginToken autoLoginToken = new AutoLoginToken();
            autoLoginToken.setType(AccountHelper.accountType);
            autoLoginToken.setUid("0");
            autoLoginToken.setSign("0");
            loginUser.setAutoLoginToken(autoLoginToken);
            SharedPrefsStore sharedPrefsStore = SharedPrefsStore.getInstance(context);
            // Marks the guest as created locally; applyGuestLoginResult sets this flag back to
            // false once a server token arrives.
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
        // Removes only the nativeAutoLogin key; the nativeGuest flag and the saved user stay as
        // they are.
        SharedPrefsStore sharedPrefsStore = SharedPrefsStore.getInstance(context);
        sharedPrefsStore.remove("nativeAutoLogin");
    }

    public static boolean isAutoLoginAllowed(BaseLoginAutoViewController baseLoginAutoViewController) {
        return baseLoginAutoViewController.canAutoLogin();
    }

    /**
     * Upgrades the saved user from a server guest-login result. Nothing changes unless
     * guest_login_result exists, has a non-empty AccessToken and a saved user is present.
     */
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

                // A missing loginType is stored on the token as empty, which setLoginUser later
                // reads to choose its broadcast; the raw value, possibly null, still goes to
                // setLoginType below.
                autoLoginToken.setLoginType(loginType == null ? "" : loginType);

                loginUser.setAutoLoginToken(autoLoginToken);

                String hasPhoneNum = JsonUtils.getString(guestResult, "HasPhoneNum");
                String baiduToken = JsonUtils.getString(guestResult, "Baidu_AccessToken");

                String baiduUid = JsonUtils.getString(guestResult, "BaiduOauthID");
                String ueda = JsonUtils.getString(guestResult, "Ueda");
                String userName = JsonUtils.getString(guestResult, "UserName");
                String localName = JsonUtils.getString(guestResult, "DisplayName");

                loginUser.setAccountName(userName);
                // Display names are cut to 8 characters, like the native guest's: a 12-character
                // name keeps its first 8. A null name leaves the previous display name in place.
                if (localName != null) {
                    if (localName.length() > 8) {
                        loginUser.setDisplayName(localName.substring(0, 8));
                    } else {
                        loginUser.setDisplayName(localName);
                    }
                }
                try {
                    // Any non-zero number means true; a missing or non-numeric value throws
                    // NumberFormatException, which is printed, and the previous flag is kept.
                    loginUser.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                loginUser.setBaiduAccessToken(baiduToken);
                loginUser.setBaiduOauthUid(baiduUid);
                loginUser.setLoginType(loginType);
                // An empty Ueda keeps the user's existing value.
                if (!TextUtils.isEmpty(ueda)) {
                    loginUser.setUeda(ueda);
                }
                String isGuest = JsonUtils.getString(guestResult, "IsGuest");
                try {
                    // Parsed by the same rule as HasPhoneNum, so a server value of 0 clears the
                    // guest flag that loginAsGuest forced on.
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
