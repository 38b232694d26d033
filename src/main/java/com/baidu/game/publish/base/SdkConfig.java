/*
 * Holds the SDK settings in one lazily created instance. Login and guest flags are kept as short
 * strings, real-name and display switches as booleans, and app ids, secrets and client ids as
 * strings. Setters fill the instance. restore() reads back a copy saved in preferences under the
 * key ConstantSetting, decoding it with Base642 and Java deserialization, and copies its fields
 * across one at a time. Because the loaded copy is a separate object, restore() never replaces the
 * instance that getInstance() returns.
 */
package com.baidu.game.publish.base;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.crypto.Base642;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class SdkConfig implements Serializable {
    /**
     * Static, so it belongs to the class and is neither saved nor loaded by the serialization that
     * restore() reads.
     */
    public static String defaultChannel;
    private String appsFlyerDevKey;

    private boolean grayMode = false;// 灰色模式

    /**
     * A null or empty flag reads as "1". For example, the default "" gives "1", while a stored "0"
     * is returned as "0".
     */
    public String getAllowGuestPay() {
        if (!TextUtils.isEmpty(allow_guest_pay)) {
            return allow_guest_pay;
        }
        return "1";
    }

    public void setLoginRelayOnOPSDK(boolean loginRelayOnOPSDK) {
        this.loginRelayOnOPSDK = loginRelayOnOPSDK;
    }

    public void setNeedGuideUserToBaidu(boolean needGuideUserToBaidu) {
        this.needGuideUserToBaidu = needGuideUserToBaidu;
    }

    public boolean isLoginRelayOnOPSDK() {
        return loginRelayOnOPSDK;
    }

    public void setRealNameAuthForce(boolean realNameAuthForce) {
        this.realNameAuthForce = realNameAuthForce;
    }

    public void setRealNameAuthOpen(boolean realNameAuthOpen) {
        this.realNameAuthOpen = realNameAuthOpen;
    }

    public void setSupportPerformanceLog(boolean supportPerformanceLog) {
        this.supportPerformanceLog = supportPerformanceLog;
    }

    public void setQqAppSecret(String qqAppSecret) {
        this.qqAppSecret = qqAppSecret;
    }

    public boolean isSupportPerformanceLog() {
        return supportPerformanceLog;
    }

    private boolean supportPerformanceLog = false;

    private boolean isShowSplash = true;// 是不是显示闪屏，默认是true

    private String lineChannelId;
    private String qqAppId = "";
    private String qqAppSecret = "";
    private String weChatAppId = "";
    private String weChatAppSecret = "";
    private String googleClientId;
    private boolean loginRelayOnOPSDK = false;
    private boolean needGuideUserToBaidu = true;

    private boolean realNameAuthOpen = false;//实名认证开关
    private boolean realNameAuthForce = false;//实名认证强制
    private boolean realNameAuthCheckWayLogin = true;//实名认证-登录门槛


    /**
     * These flags hold strings such as "0" and "1" and are stored and returned without conversion.
     */
    private String show_login_default = "0";
    private String support_guest = "1";// 是不是支持游客
    private String login_list = "0";// 登录类型列表
    private String regist_default = "1";// 注册按钮默认状态
    private String upgrade_default = "0"; // 是否升级默认
    private String allow_guest_pay = ""; // 是不是允许游客支付的标志位
    private String dont_need_notify_cp = "0"; // 是不是不需要通知游戏CP



    /**
     * The JVM initializes the holder class on the first getInstance() call, so the instance is
     * created exactly once, on first use, under the class initialization lock.
     */
    private static class SdkConfigHolder {
        static final SdkConfig INSTANCE = new SdkConfig();
    }

    public static SdkConfig getInstance() {
        return SdkConfigHolder.INSTANCE;
    }

    /**
     * Private, yet the deserialization in restore() still creates a second SdkConfig, which serves
     * only as a source of values.
     */
    private SdkConfig() {

    }

    public String getSupportGuest() {
        return this.support_guest;
    }

    public void setDontNeedNotifyCp(String dont_need_notify_cp) {
        this.dont_need_notify_cp = dont_need_notify_cp;
    }

    public void setRealNameAuthCheckWayLogin(boolean realNameAuthCheckWayLogin) {
        this.realNameAuthCheckWayLogin = realNameAuthCheckWayLogin;
    }

    public boolean isRealNameAuthCheckWayLogin() {
        return realNameAuthCheckWayLogin;
    }

    public boolean isRealNameAuthForce() {
        return realNameAuthForce;
    }

    public boolean isRealNameAuthOpen() {
        return realNameAuthOpen;
    }

    public boolean isShowSplash() {
        return isShowSplash;
    }

    public void setRegistDefault(String regist_default) {
        this.regist_default = regist_default;
    }

    public boolean isZiAn() {
        return isZiAn;
    }

    private boolean isZiAn = false;

    public void setSupportGuest(String support_guest) {
        this.support_guest = support_guest;

    }

    public void setAllowGuestPay(String allow_guest_pay) {
        this.allow_guest_pay = allow_guest_pay;
    }

    public void setAppsFlyerDevKey(String appsFlyerDevKey) {
        this.appsFlyerDevKey = appsFlyerDevKey;
    }

    public boolean isGrayMode() {
        return grayMode;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public void setLineChannelId(String lineChannelId) {
        this.lineChannelId = lineChannelId;
    }

    public void setLoginList(String login_list) {
        if (!TextUtils.isEmpty(login_list)) {
            String[] args = login_list.split(",");
        }
        this.login_list = login_list;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public void setGrayMode(boolean grayMode) {
        this.grayMode = grayMode;
    }

    /**
     * Returns false when nothing could be read: any exception while reading, decoding,
     * deserializing or casting is printed and leaves config null.
     */
    public boolean restore(Context context) {
        SdkConfig config = null;
        try {
            String mConfigSaved = SharedPrefsStore.getInstance(context).getString("ConstantSetting");
            ByteArrayInputStream bis = new ByteArrayInputStream(Base642.decode(mConfigSaved.getBytes()));
            ObjectInputStream ois = new ObjectInputStream(bis);
            config = (SdkConfig) ois.readObject();
            bis.close();
            ois.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (config == null) {
            return false;
        }
        // Only the fields copied below take effect; isShowSplash and isZiAn keep their current
        // values. A field added later is restored only if a copy line is added for it here.
        SdkConfigHolder.INSTANCE.setAppsFlyerDevKey(config.appsFlyerDevKey);
        SdkConfigHolder.INSTANCE.setGoogleClientId(config.googleClientId);
        SdkConfigHolder.INSTANCE.setGrayMode(config.grayMode);
        SdkConfigHolder.INSTANCE.setLineChannelId(config.lineChannelId);
        // Goes through setLoginList(), so the restored value passes through the same setter logic
        // as a direct call.
        SdkConfigHolder.INSTANCE.setLoginList(config.login_list);
        SdkConfigHolder.INSTANCE.setQqAppId(config.qqAppId);
        SdkConfigHolder.INSTANCE.setQqAppSecret(config.qqAppSecret);
        SdkConfigHolder.INSTANCE.setWeChatAppId(config.weChatAppId);
        SdkConfigHolder.INSTANCE.setWeChatAppSecret(config.weChatAppSecret);
        SdkConfigHolder.INSTANCE.setShowLoginDefault(config.show_login_default);
        SdkConfigHolder.INSTANCE.setSupportGuest(config.support_guest);
        SdkConfigHolder.INSTANCE.setRegistDefault(config.regist_default);
        SdkConfigHolder.INSTANCE.setUpgradeDefault(config.upgrade_default);
        SdkConfigHolder.INSTANCE.setAllowGuestPay(config.allow_guest_pay);
        SdkConfigHolder.INSTANCE.setDontNeedNotifyCp(config.dont_need_notify_cp);
        SdkConfigHolder.INSTANCE.setRealNameAuthOpen(config.realNameAuthOpen);
        SdkConfigHolder.INSTANCE.setRealNameAuthForce(config.realNameAuthForce);
        SdkConfigHolder.INSTANCE.setRealNameAuthCheckWayLogin(config.realNameAuthCheckWayLogin);
        SdkConfigHolder.INSTANCE.setSupportPerformanceLog(config.supportPerformanceLog);
        SdkConfigHolder.INSTANCE.setLoginRelayOnOPSDK(config.loginRelayOnOPSDK);
        SdkConfigHolder.INSTANCE.setNeedGuideUserToBaidu(config.needGuideUserToBaidu);

        return true;
    }

    public void setShowLoginDefault(String show_login_default) {
        this.show_login_default = show_login_default;
    }

    public void setUpgradeDefault(String upgrade_default) {
        this.upgrade_default = upgrade_default;
    }

    public void setWeChatAppId(String weChatAppId) {
        this.weChatAppId = weChatAppId;
    }

    public void setWeChatAppSecret(String weChatAppSecret) {
        this.weChatAppSecret = weChatAppSecret;
    }

}
