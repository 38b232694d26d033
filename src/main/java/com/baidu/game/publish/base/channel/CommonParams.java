/*
 * Keeps process-wide SDK parameters in a single instance: app id and key, environment, channel id,
 * current session keys and an RSA key holder. It also forwards login and session events to an
 * AccountManager. init has to run before the account methods, because only onLoginStateInvalid
 * checks accountManager for null. BaseRequest reads the session keys, app id and channel id from
 * here. It calls onSessionInvalid and onTokenInvalid when a reply carries codes 2 and 18, and each
 * of these ends in AccountManager.onLogout.
 */
package com.baidu.game.publish.base.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.rsa.RsaKeyHolder;
import com.baidu.game.publish.base.session.HeartbeatScheduler;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.security.interfaces.RSAPublicKey;

/**
 * 用于内部之间进行数据传递
 */
public final class CommonParams {

    /**
     * Read and written only through synchronized methods, so a thread replacing the session and a
     * request reading it see a consistent reference.
     */
    private SessionKeys session;
    private AccountManager accountManager;
    private int environment;
    private String channelId;
    private String appKey;
    private long appId;
    private RsaKeyHolder keyProvider;
    /**
     * Supplies the channel id and APK metadata values when no explicit channel id has been set.
     */
    private ChannelReader channelStore = new ChannelReader();

    /**
     * @hide
     */
    public void init(final Context context, final long appId, final String appKey, AccountManager accountManager) {
        this.appId = appId;
        this.appKey = appKey;
        // A null or empty key throws after the id and key are stored but before the key holder and
        // account manager are set up.
        if (TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("BaiduPublishSDK: invalid AppKey");
        }
        this.keyProvider = new RsaKeyHolder();
        this.accountManager = accountManager;
        this.accountManager.resetLogin(context);
        channelStore.initChannel(context);
        // Every init starts without session keys, so requests send a zeroed session field until a
        // session is set.
        setSession((SessionKeys) null);
    }

    public String getAppKey() {
        return appKey;
    }

    public int getEnvironment() {
        return this.environment;
    }


    public synchronized SessionKeys getSession() {
        return session;
    }

    /**
     * @hide
     */
    public static CommonParams getInstance() {
        // The JVM initializes InstanceHolder once, on first access, so the instance is created
        // lazily and only once.
        return InstanceHolder.instance;
    }

    /**
     * @hide
     */
    public void setPackageName(String packageName) {
    }


    /**
     * @param context 上下文
     * @param state 状态数据
     */
    public synchronized void setBasicConfigVersion(Context context, String state) {
    }

    /**
     * @param context 上下文
     * @param state 本次注销的标识
     */
    public void setPayConfigVersion(Context context, String state) {
    }

    /**
     * 保存用户当前的渠道状态
     *
     * @param state 用户当前的渠道状态 (SDK 自身管理)
     */
    public void saveLoginState(Context context, String state) {
        // A new ErrorMessageProvider is created for each call.
        new ErrorMessageProvider().reportChannelIfChanged(context, state);
    }

    private CommonParams() {
        super();
    }

    /**
     * 清除渠道登录状态
     */
    void onTokenInvalid(Context context, int errorCode) {
        clearLoginState(context);
    }

    /**
     * 清除本地 SESSION 保存相关数据
     */
    void onSessionInvalid(Context context, int errorCode) {
        clearSession(context);
    }

    /**
     * 清除渠道登录状态
     *
     * @param context 上下文
     */
    private void clearLoginState(Context context) {
        accountManager.onLogout(context);
    }

    /**
     * 存储自动登录信息. (关联每次免登录信息)
     *
     * @param context 上下文
     * @param token 存储登录 Token
     */
    public void saveAutoLoginToken(Context context, AutoLoginToken token) {
        accountManager.refreshSignTime(context, token, TimeUtils.currentTime());
    }

    /**
     * 自动登录, 获取上一次登录过的账号.
     *
     * @param context 上下文
     * @param account 自动登录的token
     *
     * @return 自动登录后获取的账号信息
     */
    public Passport autoLogin(Context context, AutoLoginToken account) {
        return accountManager.findAccountByToken(context, account);
    }

    /**
     * 清除本地Session缓存
     *
     * @hide
     */
    public void logout(Context context) {
        clearSession(context);
    }


    public synchronized boolean isSessionAbsent() {
        return this.getSession() == null;
    }

    /**
     * Order: stop the heartbeat, drop the session keys, then log out through the account manager.
     */
    private void clearSession(Context context) {
        // 手动停止心跳
        HeartbeatScheduler.stop(context);
        // 同时清空已经加载的操作码库. 假如在个人中心 userid changed 将无法停留在本页面.
        setSession((SessionKeys) null);
        // 通知渠道SDK 清除本地登录状态
        clearLoginState(context);

    }


    private static class InstanceHolder {

        static CommonParams instance = new CommonParams();
    }

    /**
     * 更新session相关数据
     *
     * @hide
     */
    public void updateSessionData(Context context, String modulus) {
        // Only the RSA modulus is updated; the current session keys are not touched.
        keyProvider.setModulus(context, modulus);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void setSession(Context context, SessionKeys session) {
        setSession(session);
    }

    public synchronized void setSession(SessionKeys session) {
        this.session = session;
    }


    public void saveLoginUser(Context context, LoginUser user) {
        accountManager.updateUser(context, user);
    }
    /**
     * 从渠道 SDK 得到用户的登录之后的用户数据
     */
    public void onLoginSuccess(Context context, LoginUser user) {
        if(null != user) {
            // The first non-null login on a device reports event 74 once and sets the LoginBefore
            // flag. The user is passed to setLoginUser even when it is null.
            boolean isLoginBefore = SharedPrefsStore.getInstance(context).getBoolean("LoginBefore");
            if (!isLoginBefore) {
                EventTag loginEventTag = EventTag.create(74);
                TagReporter.reportNow(context, loginEventTag);
                SharedPrefsStore.getInstance(context).setBoolean("LoginBefore", true);
            }
        }
        accountManager.setLoginUser(context, user);
    }

    /**
     * 获取 RSA 公钥
     *
     * @return {@link RSAPublicKey}
     */
    public RSAPublicKey getRsaPublicKey(Context context) {
        // Creates the key holder on demand, so a public key can be read even before init.
        if (keyProvider == null) {
            keyProvider = new RsaKeyHolder();
        }
        RSAPublicKey publicKey = keyProvider.getPublicKey(context);
        return publicKey;
    }

    public void onLoginStateInvalid(Context context, String message) {
        Logger.logInfoTagged("GameService", "ProtocolContext LoginStateInvalid");
        AccountManager accountManager = this.accountManager;
        // Guarded so it does nothing when init has not yet set the account manager.
        if (accountManager != null) {
            accountManager.notifyLoginInvalid(context, message);
        }

    }

    public String getChannelId(Context context) {
        // An explicitly set channel id takes priority over the one read by ChannelReader.
        if (!TextUtils.isEmpty(channelId)) {
            return channelId;
        }
        return channelStore.getChannelId(context);
    }

    public String getStoredValue(Context context, String key) {
        return channelStore.getApkMetaValue(context, key);
    }

    Pair<Integer, String> getSessionInfo(Context context, int resultCode) {
        // Maps a session error code to the code and message that BaseRequest stores as its error
        // result.
        return new ErrorMessageProvider().getErrorMessage(context, resultCode);
    }

    public long getAppId() {
        return appId;
    }
}
