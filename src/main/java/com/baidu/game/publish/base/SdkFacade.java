/*
 * Public entry point that forwards each call to the PublishService singleton, with little logic of
 * its own. The calls that open screens or dialogs — login, loginLocal, changePassword,
 * changeBindPhone, changeAccount, pay, bindPhone and showExitDialog — are throttled. Each kind
 * keeps a static timestamp from SystemClock.elapsedRealtime, and a call made less than 1000 ms
 * after the last accepted one of its kind is dropped with a warning. login and loginLocal share
 * one timestamp, so each throttles the other. trackEvent wraps an event name and properties in a
 * JSON object before forwarding.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.baidu.game.publish.base.account.InvalidLoginListener;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外展示的面
 */
public final class SdkFacade {
    /**
     * These timestamps are updated only when a call is accepted, so dropped calls do not extend
     * the one-second window. They start at 0, so a first call passes once more than a second has
     * passed since boot.
     */
    private static long lastLoginTime = 0L;
    private static long lastChangePasswordTime = 0L;
    private static long lastChangeBindPhoneTime = 0L;
    private static long lastPayTime = 0L;
    private static long lastBindPhoneTime = 0L;
    private static long lastChangeAccountTime = 0L;
    private static long lastExitDialogTime = 0L;

    private SdkFacade() {
    }

    public static SdkFacade getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Readiness is only SdkConfig's isZiAn flag; nothing in this class sets it.
     */
    public static boolean isReady() {
        return SdkConfig.getInstance().isZiAn();
    }

    private static class InstanceHolder {
        final static SdkFacade instance = new SdkFacade();
    }

    /**
     * sdk初始化
     *
     * @param context
     */
    public void init(final Context context, BDPlatformSetting setting) {
        // Must run before calls that rely on PublishService's stored context or main handler, such
        // as getChannel and queryUserTimestamp.
        PublishService.getInstance().init(context, setting);
    }

    /**
     * 自动登录
     *
     * @param context  context
     * @param callback 回调，无返回值
     */
    public void loginLocal(final Context context, final Callback<Void> callback) {
        // Example: calls at 5000 ms and 5600 ms after boot leave the second one dropped (600 <
        // 1000), with no callback. A call at 6000 ms passes because 1000 is not below the limit.
        // Accepted calls go to PublishService.loginAuto.
        long now = SystemClock.elapsedRealtime();
        if (now - lastLoginTime < 1000) {
            Logger.warn("login too often");
            return;
        }
        lastLoginTime = now;
        PublishService.getInstance().loginAuto(context, callback);
    }

    /**
     * 获取Sdk版本号
     */
    public String getSdkVersion() {
        return PublishService.getInstance().getSdkVersion();
    }

    /**
     * 修改密码
     *
     * @param activity 页面对象
     * @param callback 回调
     */
    public void changePassword(Activity activity, Callback<Void> callback) {
        // Throttled on its own timestamp. Accepted calls are forwarded to
        // PublishService.changeBindPhone.
        long now = SystemClock.elapsedRealtime();
        if (now - lastChangePasswordTime < 1000) {
            Logger.warn("changePassword too often");
            return;
        }
        lastChangePasswordTime = now;
        PublishService.getInstance().changeBindPhone(activity, callback);
    }

    /**
     * 查询用户时间戳
     *
     * @param context  activity
     * @param callback 回调
     */
    public boolean queryUserTimestamp(Activity context, Callback<Long> callback) {
        // Returns false with no callback when nobody is logged in. Otherwise the timestamp arrives
        // later on the main thread.
        return PublishService.getInstance().queryUserTimestamp(context, callback);
    }

    public boolean checkAuthState(Context context) {
        return PublishService.getInstance().checkAuthState(context);
    }

    public boolean hasLocalAccount(Context context) {
        return PublishService.getInstance().hasLocalAccount(context);
    }

    /**
     * 清除用户数据
     */
    public void clearUserData(Context context) {
        PublishService.getInstance().clearUserData(context);
    }

    /**
     * 登录
     *
     * @param context
     * @param callback
     */
    public void login(Context context, final Callback<Void> callback) {
        // Shares lastLoginTime with loginLocal, so a login right after loginLocal is dropped as
        // well.
        long now = SystemClock.elapsedRealtime();
        if (now - lastLoginTime < 1000) {
            Logger.warn("login too often");
            return;
        }
        lastLoginTime = now;
        PublishService.getInstance().login(context, callback);
    }

    /**
     * 查询用户的认证状态
     */
    public boolean queryAuthenticateStatus(Context context, Callback<Integer> callback) {
        // True means a query was started. False covers null arguments and the case of no login
        // user.
        return PublishService.getInstance().queryAuthenticateStatus(context, callback);
    }

    /**
     * 是否登录
     */
    public boolean isUserLoggedIn() {
        return PublishService.getInstance().isUserLoggedIn();
    }

    /**
     * 获取用户信息
     *
     * @param applicationContext 应用的Context对象
     * @return 用户信息
     */
    public BDPlatformUser getPlatformUser(Context applicationContext) {
        return PublishService.getInstance().getPlatformUser(applicationContext);
    }

    /**
     * 获取渠道号
     */
    public String getChannel(Context context) {
        return PublishService.getInstance().getChannel(context);
    }

    /**
     * 获取用户信息
     *
     * @param applicationContext 应用的Context对象
     * @return 用户信息
     */
    public BDGameUser getGameUser(Context applicationContext) {
        return PublishService.getInstance().getGameUser(applicationContext);
    }

    /**
     * 修改手机号
     *
     * @param activity 页面对象
     * @param callback 回调
     * @return true 有权限去发起绑定拉起
     */
    public boolean changeBindPhone(Activity activity, Callback<Void> callback) {
        // A throttled call returns false, the same value as a refused request, so the return value
        // cannot tell the two apart.
        long now = SystemClock.elapsedRealtime();
        if (now - lastChangeBindPhoneTime < 1000) {
            Logger.warn("changeBindPhoneNum too often");
            return false;
        }
        lastChangeBindPhoneTime = now;
        return PublishService.getInstance().updateBindPhone(activity, callback);
    }

    /**
     * 切换账号
     *
     * @param activity activity
     * @param callback 回调
     */
    public void changeAccount(Activity activity, Callback<Void> callback) {
        // Accepted calls open the user center through PublishService.openUserCenter.
        long now = SystemClock.elapsedRealtime();
        if (now - lastChangeAccountTime < 1000) {
            Logger.warn("changeAccount too often");
            return;
        }
        lastChangeAccountTime = now;
        PublishService.getInstance().openUserCenter(activity, callback);
    }

    /**
     * 获取百度帐号的用户名
     */
    public String getUserName(Context context) {
        return PublishService.getInstance().getUserName(context);
    }

    /**
     * 上传自定义事件
     * 该事件可以携带自定义参数。
     */
    public void trackEvent(final Context context, final String event, final JSONObject properties) {
        // Builds {"event": event, "properties": properties}. putOpt skips null values, so a null
        // properties object leaves that key out. If a JSONException is thrown, it is only printed
        // and nothing is sent.
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("event", event);
            obj.putOpt("properties", properties);
            PublishService.getInstance().sendEvent(context, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询手机是否绑定
     */
    public boolean isPhoneBound() {
        return PublishService.getInstance().isPhoneBound();
    }

    /**
     * 获取CUID
     *
     * @param context 应用的XXactivity.this
     * @return CUID字符串
     */
    public String getCuid(Context context) {
        return PublishService.getInstance().getCuid(context);
    }

    /**
     * 提供 session_token
     *
     * @return null表示没有token
     */
    public String getSessionToken() {
        return PublishService.getInstance().getSessionToken();
    }

    /**
     * 获取服务器时间
     */
    public void fetchServerTime(Callback<Long> callback) {
        PublishService.getInstance().fetchServerTime(callback);
    }

    /**
     * 获取设备标识
     */
    public String getDeviceId(final Context context) {
        return PublishService.getInstance().getDeviceId(context);
    }

    /**
     * 获取用户标识
     *
     * @return 用户标识
     */
    public String getUserId() {
        // This identifier is the login user's access token, or null when nobody is logged in.
        return PublishService.getInstance().getUserId();
    }

    /**
     * 退出登录
     */
    public void logoutUser(Callback<Void> callback) {
        // Adds another forwarding wrapper. A null callback fails only when logout reports its
        // result.
        PublishService.getInstance().logoutUser(new Callback<Void>() {
            @Override
            public void onResult(int resultCode, String resultMessage, Void result) {
                callback.onResult(resultCode, resultMessage, result);
            }
        });
    }

    /**
     * 购买信息、拉起购物页面
     *
     * @param context      Activity
     * @param orderInfo    订单信息
     * @param responseType 支付调试地址
     * @param callback     交易结果
     * @return true 有权限去发起支付拉起
     */
    public boolean pay(Context context, PayOrderInfo orderInfo, String responseType, Callback<PayOrderInfo> callback) {
        // The throttle is applied before any order validation, so a dropped call gets no callback,
        // only false.
        long now = SystemClock.elapsedRealtime();
        if (now - lastPayTime < 1000) {
            Logger.warn("pay too often");
            return false;
        }
        lastPayTime = now;
        return PublishService.getInstance().pay(context, orderInfo, responseType, callback);
    }

    /**
     * 发起当前登录账号绑定行为，完成绑定操作。
     *
     * @param activity 页面对象
     * @param callback 回调
     * @return true 有权限去发起绑定拉起
     */
    public boolean bindPhone(Activity activity, Callback<Void> callback) {
        // Same throttle. PublishService.bindPhone also returns false when the user already has a
        // phone number.
        long now = SystemClock.elapsedRealtime();
        if (now - lastBindPhoneTime < 1000) {
            Logger.warn("bindPhoneNum too often");
            return false;
        }
        lastBindPhoneTime = now;
        return PublishService.getInstance().bindPhone(activity, callback);
    }

    /**
     * 释放SDK资源
     */
    public void destroy(Context context) {
        // The throttle timestamps are not reset; they stay in static fields after destroy.
        PublishService.getInstance().destroy(context);
    }

    /**
     * 业务层监听账号状态变化
     *
     * @param listener 回调
     */
    public void setAccountListener(InvalidLoginListener listener) {
        PublishService.getInstance().setAccountListener(listener);
    }

    /**
     * 设置是否自动登录
     *
     * @param context Application
     * @param enable  true 自动登录
     */
    public void setAutoLoginEnabled(Context context, boolean enable) {
        PublishService.getInstance().setAutoLoginEnabled(context, enable);
    }

    /**
     * 记录统计信息
     *
     * @param event 事件编号
     */
    public void recordEvent(Context context, int event) {
        // The event number is reported immediately as an EventTag with no extra data.
        PublishService.getInstance().recordEvent(context, event);
    }

    /**
     * 初始化，在Application中调用
     */
    public void initApplication(Application app) {
        PublishService.getInstance().initApplication(app);
    }

    /**
     * 显示退出对话框
     */
    public void showExitDialog(Activity activity, BDExitListener listener) {
        // A dropped call never reaches the listener.
        long now = SystemClock.elapsedRealtime();
        if (now - lastExitDialogTime < 1000) {
            Logger.warn("showExitDialog too often");
            return;
        }
        lastExitDialogTime = now;
        PublishService.getInstance().showExitDialog(activity, listener);
    }
}
