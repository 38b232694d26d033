/*
 * Implements the SDK's operations behind one lazily created instance. Most account, payment,
 * binding, authentication and sharing actions follow the same path: build an Intent for
 * AssistActivity, register an ActivityResultHandler through AssistActivity.setPendingHandler that
 * pairs the caller's Callback with the screen to show, then start AssistActivity. init must run
 * before the methods that rely on the fields it sets: it stores appContext and creates
 * mainHandler, which getChannel, getPlatformUser and queryUserTimestamp use. Login state is not
 * cached here; it is read from the AccountManager singleton on each call. Exit dialogs, the pay
 * dialog and application-level setup are handed to a PublishFunc that is loaded by reflection,
 * with DefaultPublishFunc as the fallback.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.util.CommonParam;
import com.baidu.game.publish.base.account.InvalidLoginListener;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.ChannelReader;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.operation.authenticate.api.AuthResult;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareActivity;
import com.baidu.game.publish.base.share.ShareManager;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.publish.base.widget.ChangeBindPhoneActivity;
import com.baidu.game.publish.base.widget.ChangePasswordActivity;
import com.baidu.game.publish.base.widget.LoginActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class PublishService {
    /**
     * Set by init. getChannel reads preferences through it, and getPlatformUser uses it when given
     * a null context. It stays null until init runs.
     */
    private Context appContext;
    /**
     * Handler on the main looper, created in init. queryUserTimestamp posts its callback through
     * it so the result is delivered on the main thread.
     */
    private Handler mainHandler;

    /**
     * Logs a permission that is not granted to this process or its caller. It never requests the
     * permission and never throws, so a denial only appears in the log.
     */
    private static void checkPermission(Context context, String p) {
        boolean p2 = context.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
        if (!p2) {
            Logger.info("Permission: " + p + " DENIED");
        }
    }

    private PublishService() {
    }

    /**
     * Returns the single instance held by InstanceHolder. The holder class is initialized on the
     * first call, so the instance is created lazily, and JVM class initialization ensures it is
     * built only once.
     */
    protected static PublishService getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        final static PublishService instance = new PublishService();
    }

    /**
     * Called from init. Each listed permission produces at most one log line, and only when it is
     * denied.
     */
    private static void checkPermissions(Context context) {
        checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
        checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(context, "android.permission.INTERNET");
        checkPermission(context, "android.permission.CHANGE_NETWORK_STATE");
        checkPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
        checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
    }

    /**
     * Static cache filled by getPublishFunc. Once it holds either the reflectively loaded object
     * or the DefaultPublishFunc fallback, it is never replaced, so a failed load is not retried.
     * destroy does not clear it.
     */
    private static PublishFunc publishFunc = null;

    private final static String auth_pkg_name = "com.baidu.game.publish";
    /**
     * Class loaded by getPublishFunc. It needs a no-argument constructor that newInstance can
     * reach and must implement PublishFunc; otherwise the fallback is used.
     */
    private final static String auth_class_name = auth_pkg_name + "." + "ExitDialogProvider";

    /**
     * Resolves publishFunc lazily. It instantiates the class named by auth_class_name and casts it
     * to PublishFunc. If loading, construction or the cast throws, the exception is logged and
     * DefaultPublishFunc is used, so callers always get a non-null object.
     */
    private PublishFunc getPublishFunc() {
        if (null != publishFunc) {
            return publishFunc;
        }

        try {
            String str = auth_class_name;
            Object obj = Class.forName(str).newInstance();
            publishFunc = (PublishFunc) obj;
        } catch (Exception ex) {
            Logger.error("initPublishFunc failed" + ex.toString());
            ex.printStackTrace();
        }

        if (null == publishFunc) {
            publishFunc = new DefaultPublishFunc();
        }
        return publishFunc;
    }

    /**
     * 本地登录
     */
    protected void loginLocal(final Context context, final Callback<Void> callback) {
        // Sets both the autologin flag and the login-local flag. The pending handler is registered
        // before startActivity, so the pairing of callback with LoginActivity is in place by the
        // time AssistActivity is launched.
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        intent.putExtra("bundle_key_login_local", true);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, LoginActivity.class));
        Logger.debug("BDGameSDKLog", "ConcertActivity loginLocal");
        context.startActivity(intent);
    }

    /**
     * 获取Sdk版本号
     */
    protected String getSdkVersion() {
        // Also logged and used as the statistics version string in init.
        String sdkVersion = Constant.sdkVersionName;
        return sdkVersion;
    }

    /**
     * 去登陆
     */
    protected void loginPrivate(final Context context, final Callback<Void> callback) {
        // Same launch as loginLocal except that bundle_key_login_local is not set, so only the
        // autologin flag reaches LoginActivity.
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, LoginActivity.class));
        Logger.debug("BDGameSDKLog", "ConcertActivity loginPrivate");
        context.startActivity(intent);
    }

    /**
     * 查询用户的认证状态
     */
    protected boolean queryAuthenticateStatus(final Context context, final Callback<Integer> callback) {
        // Returns false without calling back when context or callback is null, or when no user is
        // logged in. A true result only means the query was sent; the status arrives later through
        // callback.
        if (context == null || callback == null) {
            return false;
        }
        LoginUser lgu = AccountManager.getInstance().getLoginUser();
        if (null != lgu) {
            AccountHelper.authenticateIdentity(context, lgu.getAccessToken(), "0", 0, new Callback<AuthResult>() {
                @Override
                public void onResult(int resultCode, String resultMessage, AuthResult result) {
                    // When the result code is non-zero, the caller receives this default of -1
                    // together with that code.
                    int status = -1;
                    if (resultCode == 0) {
                        try {
                            // On success, the AuthResult status string is parsed as an integer, so
                            // "1" gives 1. A null result, a null field or non-numeric text throws;
                            // this is reported as code -2 with a null message and a null value.
                            status = Integer.valueOf(result.getIsRealNameAuth());
                            callback.onResult(resultCode, resultMessage, status);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(-2, null, null);
                        }
                    } else {
                        callback.onResult(resultCode, resultMessage, status);
                    }
                }
            });
        } else {
            return false;
        }

        return true;
    }

    /**
     * 查询用户时间戳，结果在主线程回调
     * @param context  activity
     * @param callback 回调
     */
    protected boolean queryUserTimestamp(Activity context, final Callback<Long> callback) {
        // Both a login user and AccountManager's logged-in flag are required. If either is
        // missing, the method returns false and never calls back.
        if (AccountManager.getInstance().getLoginUser() != null &&
                isUserLoggedIn()) {
            // Handler.post always queues the Runnable, even when called on the main thread, so the
            // caller gets true first and the timestamp afterwards. mainHandler exists only after
            // init.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The value is read when the Runnable runs on the main thread, not when
                    // queryUserTimestamp was called.
                    long timestamp = AccountManager.getInstance().getOnlineTime();
                    callback.onResult(0, "", timestamp);
                }
            });
            return true;
        }
        return false;
    }

    protected boolean hasLocalAccount(Context context){
        return AccountHelper.sendHeartbeat(context);
    }

    /**
     * 清除用户数据
     */
    protected void clearUserData(Context context) {
        AccountManager.getInstance().clearAll(context);
    }

    /**
     * 自动登录
     */
    protected void loginAuto(final Context context, final Callback<Void> callback) {
        // Sends action 4 with ConcertActivity as the target. Unlike loginLocal and loginPrivate,
        // it sets none of the bundle_key login flags.
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", 4);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ConcertActivity.class));
        context.startActivity(intent);
    }

    /**
     * 修改密码
     *
     * @param activity 页面对象
     * @param callback 回调
     */
    protected void changePassword(final Activity activity, Callback<Void> callback) {
        // No extras are added. The pending handler pairs callback with ChangePasswordActivity.
        Intent intent = new Intent(activity, AssistActivity.class);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ChangePasswordActivity.class));
        Logger.debug("BDGameSDKLog", "ConcertActivity changePasswordPrivate");
        activity.startActivity(intent);
    }

    /**
     * 服务接口
     */
    protected void init(Context context, BDPlatformSetting platformSetting) {
        Logger.debug("GameService",
                "Uidprefertype = " + platformSetting.getSdkType());

        // Kept for later calls that need a Context: the null-context fallback in getPlatformUser
        // and the preference read in getChannel.
        appContext = context;

        checkPermissions(context);
        // The channel id, package name and environment go into the shared CommonParams singleton
        // before any of the steps below run.
        CommonParams.getInstance().setChannelId(platformSetting.getToken());
        CommonParams.getInstance().setPackageName(context.getPackageName());
        CommonParams.getInstance().setEnvironment(platformSetting.getSdkType());

        // Domain, mode and orientation are copied into static Constant fields. updateDefaultURL is
        // called only after sDomain and sdkMode are assigned, so anything it reads from them
        // reflects this call's settings.
        Constant.sDomain = platformSetting.getDomain();
        Constant.sdkMode = platformSetting.getMode();
        Logger.info("The status is: " + (Constant.sDomain == BDPlatformSetting.PlatformDomain.DOMAIN_DEBUG
                ? "debug" : "online"));
        Constant.orientation = platformSetting.getScreenOrientation();

        Constant.updateDefaultURL();
        Constant.Seda = null;

        // These reverse what destroy does: destroy resets the launch guard and shuts down every
        // TagReporter executor. Restarting them here lets init after destroy report events again.
        LoginActivity.resetLaunchGuard();
        TagReporter.restartExecutor(context);

        Logger.info("Version: " + getSdkVersion());

        // The statistics version string is just Constant.sdkVersionName, passed through a
        // StringBuffer.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(Constant.sdkVersionName);

        String mtaVersionName = stringBuffer.toString();
        // Statistics are initialized with the channel id from getDeviceId, and a game-start event
        // is tracked right away.
        StatManager.getInstance(context).init(getDeviceId(context), Constant.MTA_APPKEY,
                mtaVersionName);
        String mtaEvent = "bdp_game_start";
        StatManager.getInstance(context).trackEvent(mtaEvent);

        // A new main-looper Handler is created on every init call and replaces any earlier one.
        mainHandler = new Handler(Looper.getMainLooper());

        // Setup after the base step is handed to the PublishFunc. Its result is only logged and
        // never reaches the caller of init.
        getPublishFunc().initAfterBase(context, new Callback<Void>() {
            @Override
            public void onResult(final int resultCode, final String resultMessage, final Void result) {
                Logger.debug("Publish init Func Result: " + resultCode + " " + resultMessage);
            }
        });
    }

    /** 切换账号 */
    protected void changeAccount(final Activity activity, Callback<Void> callback) {
        // Turns autologin off and sets the change-account flag, with LoginActivity as the target
        // screen.
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", false);
        intent.putExtra("bundle_key_changeaccount_flag", true);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, LoginActivity.class));
        Logger.debug("BDGameSDKLog", "ConcertActivity changeAccountPrivate[2]");
        activity.startActivity(intent);
    }

    /** 查询手机是否绑定 */
    protected boolean isPhoneBound() {
        return AccountHelper.isUserVerified();
    }

    /** 获取用户信息 */
    protected BDPlatformUser getPlatformUser(Context context) {
        // A null context falls back to appContext from init. If both are null and a user is logged
        // in, the getApplicationContext call below throws NullPointerException.
        if ((context == null) && (appContext != null)) {
            context = appContext;
        }
        LoginUser lgu = AccountManager.getInstance().getLoginUser();
        if (null != lgu) {
            BDPlatformUser bdPlatformUser = null;
            // The platform user is built from the application context of whichever context was
            // chosen above. With no login user, the method returns null.
            bdPlatformUser = lgu.toPlatformUser((context).getApplicationContext());
            return bdPlatformUser;
        }
        return null;
    }

    /**
     * 获取CUID
     * @param context 应用的XXactivity.this
     * @return CUID字符串
     */
    public String getCuid(Context context){
        // The value starts empty and stays empty if CommonParam.getCUID throws or returns null, so
        // callers never receive null.
        String cuid = "";
        try {
            cuid = CommonParam.getCUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cuid != null ? cuid : "";
    }

    protected boolean checkAuthState(final Context context) {
        // The context argument is not used. The answer comes only from SdkConfig.
        return SdkConfig.getInstance().isLoginRelayOnOPSDK();
    }

    /** 修改手机号 */
    protected void changeBindPhone(final Activity activity, Callback<Void> callback) {
        // Sends action 10 with ConcertActivity as the target. No user or phone checks are made
        // here, unlike updateBindPhone.
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 10);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /** 切换账号 */
    protected void openUserCenter(final Activity activity, Callback<Void> callback) {
        // Sends action 1, which the inline note maps to the user center.
        Intent intent = new Intent(activity, AssistActivity.class);
        // 切换账号
        intent.putExtra("intent_key_action", 1);// 0 login，1 userCenter
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /** 修改已绑定手机号 */
    protected boolean updateBindPhone(Activity activity, Callback<Void> callback) {
        // Continues only when a platform user and a login user both exist and the user already has
        // a phone number. Otherwise it returns false and the callback is never called. bindPhone
        // applies the opposite phone check.
        BDPlatformUser bdUser = getPlatformUser(activity);
        if (bdUser == null) {
            return false;
        }
        LoginUser lgUser = AccountManager.getInstance().getLoginUser();
        if (lgUser == null) {
            return false;
        }
        if (lgUser.hasPhoneNum()) {
            return startChangeBindPhone(activity, lgUser, callback);
        }
        return false;
    }

    /** 获取设备标识 */
    protected String getDeviceId(final Context context) {
        // A new ChannelReader is created on each call, and initChannel runs before getChannelId.
        // The returned identifier is that channel id.
        ChannelReader channelReader = new ChannelReader();
        channelReader.initChannel(context);
        return channelReader.getChannelId(context);
    }

    /** 判断用户是否已经登录 */
    protected boolean isUserLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /** 获取百度帐号的用户名 */
    protected String getUserName(Context context) {
        LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        if (loginUser != null) {
            return loginUser.getAccountId();
        }
        return null;
    }

    /** 获取游戏用户信息 */
    protected BDGameUser getGameUser(Context context) {
        // Never returns null: with no login user, an empty BDGameUser is returned.
        LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        if (loginUser != null) {
            return loginUser.toGameUser();
        }else{
            return new BDGameUser();
        }
    }

    /**
     * 获取渠道号
     */
    public String getChannel(Context context) {
        // The context argument is not used; preferences are read through appContext from init. A
        // null stored value becomes an empty string.
        String channel = BdpPrefs.getSupportSchemeData(appContext);
        if (channel == null) channel = "";
        return channel;
    }

    /** 修改已绑定手机号 */
    private boolean startChangeBindPhone(final Activity activity, LoginUser lgUser, Callback<Void> callback) {
        String TAG = "GameService";
        Log.i(TAG, "BDPlatformSDKHolder.UpdateBindPhoneActivity");
        // The login user is attached as an extra for ChangeBindPhoneActivity. The method always
        // returns true once startActivity is called.
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_user", lgUser);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ChangeBindPhoneActivity.class));
        activity.startActivity(intent);
        return true;
    }

    /** 购买信息，拉起购物页面 */
    public void showPayPage(Activity activity, Callback<PayOrderInfo> callback) {
        // Handled entirely by the PublishFunc, which may be the DefaultPublishFunc fallback.
        getPublishFunc().showPayDialog(activity, callback);
    }

    /**
     * 提供 session_token
     *
     * @return null表示没有token
     */
    protected String getSessionToken() {
        // The session token is the login user's CpUid. pay rejects an order when this value is
        // null or empty.
        LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        if (loginUser != null) {
            return loginUser.getCpUid();
        }
        return null;
    }

    /** 购买信息，拉起购物页面 */
    protected boolean payPrivate(Context context, PayOrderInfo orderInfo, String responseType, Callback<PayOrderInfo> callback) {
        // Unlike pay, nothing is validated here. The order and responseType go straight to
        // CashierDeskActivity, and true is returned.
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("order", orderInfo);
        intent.putExtra("callback_extra", responseType);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, CashierDeskActivity.class));
        Logger.debug("BDGameSDKLog", "ConcertActivity payPrivate");
        context.startActivity(intent);
        return true;
    }

    public void logoutUser(Callback<Void> callback) {
        // Wraps callback so that AccountManager's logout result is forwarded unchanged. A null
        // callback makes the forward throw when logout reports its result.
        AccountManager.getInstance().logout(new Callback<Void>() {
            @Override
            public void onResult(final int resultCode, final String resultMessage, final Void result) {
                callback.onResult(resultCode, resultMessage, result);
            }
        });
    }

    /** 绑定手机号 */
    private boolean openBindPhone(final Activity activity, LoginUser lgUser, Callback<Void> callback) {
        String TAG = "GameService";
        Logger.debug(TAG, "BDPlatformSDKHolder.BindPhoneActivity");
        // Sends action 5 with the login user attached and ConcertActivity as the target. bindPhone
        // calls this only after confirming the user has no phone number.
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 5);
        intent.putExtra("bundle_key_user", lgUser);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ConcertActivity.class));
        activity.startActivity(intent);
        return true;
    }

    /** 上传自定义事件 */
    protected void sendEvent(final Context context, JSONObject obj) {
        // Reports right away under event tag 72, with the JSON object as the extra. In SdkFacade,
        // trackEvent builds that object from an event name and properties.
        int what = 72;
        EventTag tag =
                EventTag.create(what).setExtra(obj);
        TagReporter.reportNow(context, tag);
    }

    /** 登录 */
    protected void login(final Context context, Callback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        // Action 0 is login, according to the inline note. No login flags are set, unlike
        // loginLocal.
        intent.putExtra("intent_key_action", 0);// 0 login，1 userCenter
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ConcertActivity.class));
        context.startActivity(intent);
    }

    /** 认证 */
    protected void authenticate(final Context context, boolean isCheckWayLogin, Callback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        // isCheckWayLogin is passed through unchanged. authenticateForPay sends false and adds an
        // amount.
        intent.putExtra("intent_key_is_check_way_login", isCheckWayLogin);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, AuthenticateActivity.class));
        Logger.debug("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        context.startActivity(intent);
    }

    /** 充值中心认证 */
    protected void authenticateForPay(final Context context, int money, Callback<Void> callback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_is_check_way_login", false);
        // The amount is passed as given, with no range check here.
        intent.putExtra("intent_key_money",money);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, AuthenticateActivity.class));
        Logger.debug("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        context.startActivity(intent);
    }

    /**
     * 获取服务器时间
     */
    protected void fetchServerTime(final Callback<Long> callback) {
        // Only hands the callback to AccountManager. When, or whether, it is called is decided
        // there.
        AccountManager.getInstance().setTimeCallback(callback);
    }

    /** 获取用户标识 */
    protected String getUserId() {
        // Returns the login user's access token, not an account id, or null when nobody is logged
        // in.
        String accessToken = null;
        final LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        if (loginUser != null) {
            accessToken = loginUser.getAccessToken();
        }
        return accessToken;
    }

    /** 购买信息，拉起购物页面 */
    protected boolean pay(Context context, PayOrderInfo payOrderInfo, String callbackExtra,
                          Callback<PayOrderInfo> callback) {
        // A null order throws instead of calling back. Every later rejection calls callback, if it
        // is non-null, with code -3002 and then returns false.
        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPublishSDK: payOrderInfo null");
        }
        // Checks run in a fixed order: order serial, session token, extInfo merge, then
        // account-type limits. The first failure stops the rest.
        if (!payOrderInfo.isCooperatorOrderSerialValid()) {
            if (null != callback) {
                callback.onResult(-3002,
                        context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_5")), payOrderInfo);
            }
            return false;
        }
        String sessionToken = getSessionToken();
        if (TextUtils.isEmpty(sessionToken)) {
            if (null != callback) {
                callback.onResult(-3002,
                        context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_6")), payOrderInfo);
            }
            return false;
        }

        // extInfo must be empty or text that JsonUtils.toJsonObject can parse; anything else is
        // rejected. productId is merged in, so {"lv":3} with productId "p1" becomes
        // {"lv":3,"productId":"p1"}, and an empty extInfo becomes {"productId":"p1"}.
        String productId = payOrderInfo.getProductId();
        String extInfo = payOrderInfo.getExtInfo();
        JSONObject extInfoJson = JsonUtils.toJsonObject(extInfo);
        if (extInfoJson != null) {
            try {
                extInfoJson.put("productId", productId);
            } catch (JSONException e) {
                e.printStackTrace();
                if (null != callback) {
                    callback.onResult(-3002, e.getMessage(), payOrderInfo);
                }
                return false;
            }
        } else {
            if (!TextUtils.isEmpty(extInfo)) {
                if (null != callback) {
                    callback.onResult(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_8")), payOrderInfo);
                }
                return false;
            }
            extInfoJson = new JSONObject();
            try {
                extInfoJson.put("productId", productId);
            } catch (JSONException e) {
                e.printStackTrace();
                if (null != callback) {
                    callback.onResult(-3002, e.getMessage(), payOrderInfo);
                }
                return false;
            }
        }
        // The merged JSON is written back into the order before the account-type checks, so the
        // order is changed even if a later check rejects it.
        payOrderInfo.setExtInfo(extInfoJson.toString());

        // Special account types only need a non-empty productId. Other accounts are checked for
        // price limit, price or ratio, and product name. Both name and productId failures report
        // null rather than the order as the result value.
        if (AccountHelper.isSpecialAccountType()) {
            if (TextUtils.isEmpty(productId)) {
                if (null != callback) {
                    callback.onResult(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), null);
                }
                return false;
            }
        } else {
            long totalPriceCent = payOrderInfo.getTotalPriceCent();
            // Totals above 10000000 cents are rejected; exactly 10000000 passes.
            if (totalPriceCent > 10000000) {
                if (null != callback) {
                    callback.onResult(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_3")), payOrderInfo);
                }
                return false;
            }
            int ratio = payOrderInfo.getRatio();
            // Rejected only when both values are non-positive. For example, totalPriceCent 0 with
            // ratio 10 passes, but 0 with 0 fails.
            if (totalPriceCent <= 0 && ratio <= 0) {
                if (null != callback) {
                    callback.onResult(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_4")), payOrderInfo);
                }
                return false;
            }
            if (TextUtils.isEmpty(payOrderInfo.getProductName())) {
                if (null != callback) {
                    callback.onResult(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), null);
                }
                return false;
            }
        }

        // Sends action 2 (pay) with the validated order, and callbackExtra as the debug URL extra,
        // to ConcertActivity.
        Intent intent = new Intent(context, AssistActivity.class);
        // 拉起支付
        intent.putExtra("intent_key_action", 2);// 2 pay
        // 支付
        intent.putExtra("intent_key_pay_order_info", payOrderInfo);
        intent.putExtra("intent_key_pay_debug_url", callbackExtra);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ConcertActivity.class));
        context.startActivity(intent);
        return true;
    }

    /** 释放SDK资源 */
    protected void destroy(Context context) {
        // Resets login state, the launch guard, the reporters and Constant. publishFunc,
        // appContext and mainHandler are left unchanged.
        AccountManager.getInstance().resetLogin(context);

        LoginActivity.resetLaunchGuard();
        TagReporter.shutdownAll();

        Constant.destroy();
    }

    /** 设置帐户监听 */
    protected void setAccountListener(InvalidLoginListener accountListener) {
        AccountManager.getInstance().setInvalidLoginListener(accountListener);
    }

    /** 设置是否自动登录 */
    protected void setAutoLoginEnabled(Context context, boolean enable) {
        AccountManager.setAllowed(context, enable);
    }

    /** 记录统计信息 */
    protected void recordEvent(Context context, int event) {
        EventTag tag = EventTag.create(event);
        TagReporter.reportNow(context, tag);
    }

    /** 初始化，在Application中调用 */
    protected void initApplication(Application application) {
        // Constant and crash reporting are set up before the PublishFunc's application hook runs.
        // This call may be where getPublishFunc first loads its class.
        Constant.init();

        CrashReporter.getInstance().init(application);

        getPublishFunc().initApplication(application);
    }

    /** 绑定手机号 */
    protected boolean bindPhone(final Activity activity, Callback<Void> callback) {
        // Continues only when both users exist and no phone number is bound yet. An already bound
        // user returns false without a callback.
        BDPlatformUser bdUser = getPlatformUser(activity);
        if (bdUser == null) {
            return false;
        }
        LoginUser lgUser = AccountManager.getInstance().getLoginUser();
        if (lgUser == null) {
            return false;
        }
        if (lgUser.hasPhoneNum()) {
            return false;
        }
        return openBindPhone(activity, lgUser, callback);
    }

    /** 绑定手机号 */
    protected boolean startBindPhone(Activity activity, LoginUser lgUser, Callback<Void> callback) {
        // Unlike bindPhone, it takes the LoginUser from the caller, checks nothing, and launches
        // BindPhoneActivity directly.
        String TAG = "GameService";
        Logger.debug(TAG, "BDPlatformSDKHolder.startBindPhoneNumPrivate");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_user", lgUser);
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, BindPhoneActivity.class));
        activity.startActivity(intent);
        return true;
    }

    /** 分享 */
    protected void share(ShareManager.SharePlatform sharePlatform,Activity activity, Object shareObject, Callback<Void> callback) {
        // A String is sent as a link URL and a File as a photo. Any other object adds neither
        // extra, so no shareType is set.
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("sharePlatform", sharePlatform);
        if (shareObject instanceof String){
            intent.putExtra("shareURL", (String)shareObject);
            intent.putExtra("shareType", ShareManager.ShareType.Link);
        }else if (shareObject instanceof File){
            intent.putExtra("shareIMG", (File)shareObject);
            intent.putExtra("shareType", ShareManager.ShareType.Photo);
        }
        AssistActivity.setPendingHandler(new ActivityResultHandler(callback, ShareActivity.class));
        activity.startActivity(intent);
    }


    /** 显示退出对话框 */
    public void showExitDialog(Activity context, BDExitListener listener) {
        // Handled by the PublishFunc. SdkFacade throttles calls that reach here.
        getPublishFunc().showExitDialog(context, listener);
    }

}
