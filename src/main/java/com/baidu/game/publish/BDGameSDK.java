/*
 * Static entry point a game calls to reach the publishing SDK. It keeps the host activity, setting
 * and callbacks in static fields and forwards login, payment, account, phone-binding, agreement
 * and anti-addiction requests to BDPlatformFacade, OPHelper, AgreementManager and SessionManager.
 * Setup must run in order: initApplication from the Application, then init from an activity. init
 * throws if the first step was skipped, and it stores the activity and setting that login,
 * loginLocal, changeAccount and updateGameCharacter read later. destroy clears the float window,
 * platform state and session watch, and the exit paths of gameExit, forceCloseDialog and
 * forceRealNameDialog all reach it.
 */
package com.baidu.game.publish;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.game.publish.agreement.AgreementManager;
import com.baidu.game.publish.base.ActivityResultHandler;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.BDPlatformFacade;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.SessionManager;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.union.ResultDispatcher;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.AppInitHelper;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.baidu.game.publish.base.widget.ForceCloseDialog;
import com.baidu.game.publish.base.widget.ForceRealnameDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BDGameSDK {

    /**
     * Set by init and read by updateGameCharacter and getSetting; it stays null until init runs.
     */
    private static BDGameSDKSetting setting;
    /**
     * The activity passed to init. The activity-less login, loginLocal and changeAccount use it,
     * and the two forced dialogs appear only once it is non-null.
     */
    private static Activity activity;
    /**
     * Holds the response from the latest login, login(Activity, ...) or loginLocal call; each call
     * overwrites it.
     */
    private static IResponse<Void> loginResponser;
    /**
     * Set by setChangeAccountListener and passed on by changeAccount, so it is null if no listener
     * was registered first.
     */
    private static IResponse<Void> changeAccountCallback;
    public static String oaid = "";
    /**
     * The init callback given to init; OPHelper.init receives the same object directly.
     */
    private static IResponse<Void> responser;
    /**
     * 标记是否已经初始化过Application
     */
    private static boolean hasInitApplication = false;


    /**
     * Every member is static, so no instance is ever created.
     */
    private BDGameSDK() {
        // do nothing
    }

    /**
     * 初始化入口，开发者必须在你的Application中调用这个方法，尽早执行
     *
     * @param application 上下文，必填
     */
    public static void initApplication(Application application) {
        SessionManager.init(application);
        // init checks this flag and throws unless initApplication has run first.
        hasInitApplication = true;
        AppInitHelper.init(application);
        ResultDispatcher.getInstance().initSdk(application);
    }

    /**
     * 初始化方法
     *
     * @param activity   ui上下文，必填
     * @param setting    Sdk设置，必填
     * @param responser1 Sdk初始化回调，必传
     */
    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> responser1) {
        // The application context is read before any check, so a null activity throws
        // NullPointerException right here.
        Context context = activity.getApplicationContext();
        // The activity, setting and callback are stored before the initApplication check, so even
        // a call that then throws has already replaced them.
        BDGameSDK.activity = activity;
        BDGameSDK.setting = setting;
        responser = responser1;
        if (!hasInitApplication) {
            throw new RuntimeException("please call initApplication method in you Application first");
        }
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.notifyPassport(setting.getAppKey()); //通知SDK配置app_key
        // Falls back to this activity's application context when SessionManager has none, so later
        // calls that read SessionManager's context (logout, getAccountID, onTag, destroy) have one
        // to use.
        if (null == SessionManager.getInstance().getContext()) {
            //用户没有在Application里面设置Context，设置以下
            SessionManager.getInstance().setContext(context);
        }
        OPHelper.init(activity, setting, responser1);
        JSONObject object = new JSONObject();
        // A JSONException while building the extras is only printed. The report below still goes
        // out with whatever keys were added.
        try {
            object.put("CUID", DisplayUtils.getCuid(activity));
            object.put("AppId", setting.getAppID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Event tag 1 is reported on every init, with the CUID and AppId object attached as
        // extras.
        TagReporter.reportNow(activity, EventTag.create(1).setExtra(object));
        // 首次初始化时额外上报一次
        if (!SharedPrefsStore.getInstance(activity).getBoolean("InitBefore")) {
            TagReporter.report(activity, EventTag.create(73));
            SharedPrefsStore.getInstance(activity).setBoolean("InitBefore", true);
        }
    }

    /**
     * 判断是否已登录
     *
     * @return boolean 是否登录过 true: 是, false:否
     */
    public static boolean isLogined() {
        return BDPlatformFacade.isUserLoggedIn();
    }

    /**
     * 获取登录用户的UID
     */
    public static String getLoginUid() {
        return BDPlatformFacade.getLoginUid();
    }

    /**
     * 获取登录的AccessToken
     */
    public static String getLoginAccessToken() {
        return BDPlatformFacade.getLoginAccessToken();
    }

    /**
     * 获取现在正在登录的usr
     */
    public static BDGameUser getLoginUser(Context context) {
        return BDPlatformFacade.getCurrentUser(context);
    }

    /**
     * 道具支付
     *
     * @param activity activity引用
     * @param payOrder 订单信息
     * @param extInfo  扩展信息
     * @param response 回调函数
     */
    public static void pay(Activity activity, PayOrderInfo payOrder,
                           String extInfo, IResponse<PayOrderInfo> response) {
        BDPlatformFacade.pay(activity, payOrder, extInfo, response);
    }


    /**
     * 设置 SessionInvalid监听器
     *
     * @param responser 监听回调
     */
    public static void setSessionInvalidListener(IResponse<Void> responser) {
        Logger.debug("GameService", "setSessionInvalidListener client  native");
        SessionManager.getInstance().setPassportResponse(responser);
    }

    public static void bindPhoneNum(Activity activity,
                                    IResponse<Void> callback) {
        Log.i("GameService", "bindPhoneNum native");
        BDPlatformFacade.bindPhone(activity, callback);
    }

    public static void changeAccount() {
        // Uses the activity from init and the listener from setChangeAccountListener; if either
        // step has not run, null is passed in its place.
        BDPlatformFacade.changeAccount(activity, changeAccountCallback);
    }

    public static void changeBindPhoneNum(Activity activity, IResponse<Void> responser) {
        Logger.debug("GameService", "changeBindPhoneNum  native");
        BDPlatformFacade.changeBindPhone(activity, responser);

    }

    /**
     * The context argument is not read; the answer comes only from
     * BDPlatformFacade.isPhoneBound().
     */
    public static boolean hasBindPhoneNum(Context context) {

        Logger.debug("GameService", "hasBindPhoneNum native");
        return BDPlatformFacade.isPhoneBound();
    }

    /**
     * 更新游戏角色数据
     */
    public static void updateGameCharacter(Context context, String serverId, String serverName,
                                           String roleName, String roleId, String grade,
                                           String vipGrade, boolean newRole) throws Exception {
        // setting.getAppID() + "" turns the app id into a string. setting is null before init, so
        // calling this earlier throws NullPointerException.
        BDPlatformFacade.submitRoleInfo(context, setting.getAppID() + "", serverId, serverName, roleName, roleId, grade, vipGrade, newRole);
    }

    /**
     * 修改密码
     */
    public static void changePassword(Activity activity,
                                      IResponse<Void> callback) {
        BDPlatformFacade.changePassword(activity, callback);
    }

    public static String getAccountID() {
        return BDPlatformFacade.getAccountId(SessionManager.getInstance().getContext());
    }

    /**
     * 设置 ChangeAccount监听器
     */
    public static void setChangeAccountListener(Activity activity, IResponse<Void> responser) {
        // This stores the listener for changeAccount() and registers it with the float window.
        changeAccountCallback = responser;
        OPHelper.registerChangeAccountCallback(activity, responser);
    }

    /**
     * Uses the activity stored by init. Both login overloads record a "login" stat event and
     * remember the response before opening the panel.
     */
    public static void login(IResponse<Void> response) {
        StatManager.getInstance(activity).trackEvent("login");
        loginResponser = response;
        BDPlatformFacade.showLoginPanel(activity, response);
    }

    public static void login(Activity activity, IResponse<Void> response) {
        StatManager.getInstance(activity).trackEvent("login");
        loginResponser = response;
        BDPlatformFacade.showLoginPanel(activity, response);
    }

    public static void logout() {
        BDPlatformFacade.logoutUser(SessionManager.getInstance().getContext());
    }

    public static boolean queryAntiAddiction(Activity activity, IResponse<Long> callback) {

        return BDPlatformFacade.queryAntiAddiction(activity, callback);

    }

    public static boolean queryLoginUserAuthenticateState(Context context,
                                                          IResponse<Integer> callback) {
        Log.i("GameService", "queryLoginUserAuthenticateState native");
        return BDPlatformFacade.queryAuthenticateState(context, callback);
    }

    /**
     * Unlike login, this records no "login" stat event before handing off.
     */
    public static void loginLocal(IResponse<Void> response) {
        loginResponser = response;
        BDPlatformFacade.loginLocal(activity, response);
    }

    public static void readMinorAgreement(Context context) {
        // A new AgreementManager is built on each call with the given context; readAgreement does
        // the same for the user agreement.
        new AgreementManager(context).showMinorAgreement(context);
    }

    public static void checkPrivacyAgreement(Context context, IResponse<Void> callback) {
        AgreementManager.checkAndShow(context, callback);
    }

    public static void readAgreement(Context context) {
        new AgreementManager(context).showUserAgreement(context);
    }

    public static void setOAID(String oaid) {
        // Forwards only to BDPlatformFacade, so this class's public static oaid field is left
        // unchanged.
        BDPlatformFacade.setOaid(oaid);
    }

    public static void showFloatView(Activity activity) {
        OPHelper.showFloatView(activity);
    }

    /**
     * 将会话管理相关内容置空以及清空浮标等
     */
    public static void destroy() {
        // All three steps use SessionManager's context. The float window is cleared first, then
        // platform state is destroyed, and the session watch is stopped last.
        OPHelper.clearSuspendWindow(SessionManager.getInstance().getContext());
        BDPlatformFacade.destroy(SessionManager.getInstance().getContext());
        SessionManager.getInstance().stopSessionWatch();
    }

    public static void setAntiAddictionListener(IResponse<Long> callback) {
        BDPlatformFacade.setAntiAddictionListener(callback);
        Log.d("BDGameSDKLog", "接入防沉迷逻辑");
    }

    public static void gameExit(final Activity activity, final OnGameExitListener onGameExitListener) {
        try {
            // The exit work runs inside the callback given to exitGame: the game's listener first
            // if one was given, then destroy. An exception thrown while starting the flow is
            // printed and swallowed, so the caller gets no error.
            BDPlatformFacade.exitGame(activity, () -> {
                if (onGameExitListener != null) {
                    onGameExitListener.onGameExit();
                }
                destroy();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId(Context context) {
        return BDPlatformFacade.getCuid(context);
    }

    /**
     * 获取sdk设置
     *
     * @return sdk设置
     */
    public static BDGameSDKSetting getSetting() {
        return setting;
    }

    public static void onTag(String key, Map<String, String> map) {
        Logger.debug("GameService", "onTag  native");
        BDPlatformFacade.reportEvent(SessionManager.getInstance().getContext(), key, map);

    }

    public static void forceCloseDialog(Activity hostActivity) {
        try {
            // The dialog is shown only after init has stored an activity, but it is built on
            // hostActivity.
            if (activity != null) {
                ForceCloseDialog dialog = new ForceCloseDialog(hostActivity);
                dialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing ends the game in this order: SDK teardown, finishing the host
                        // activity, killing the process, then System.exit.
                        destroy();
                        hostActivity.finish();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void forceRealNameDialog(Activity hostActivity) {
        try {
            // ForceRealnameDialog.sShowing stops a second dialog from opening. It is set right
            // after show and cleared only in the result callback.
            if (activity != null && !ForceRealnameDialog.sShowing) {
                ForceRealnameDialog dialog = new ForceRealnameDialog(hostActivity);
                dialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Real-name authentication is switched on in SdkConfig before the
                        // verification screen opens.
                        SdkConfig.getInstance().setRealNameAuthOpen(true);
                        // Launches AssistActivity with intent_key_action = 9. The result handler
                        // is installed through setPendingHandler before startActivity, so it is
                        // already in place when the activity starts.
                        Intent intent = new Intent(hostActivity, AssistActivity.class);
                        intent.putExtra("intent_key_action", 9);
                        AssistActivity.setPendingHandler(new ActivityResultHandler(new Callback<Object>() {
                            @Override
                            public void onResult(int resultCode, String msg, Object result) {
                                // Only result code -5001 counts as completed. Any other code shows
                                // the failure toast and ends the game the same way
                                // forceCloseDialog does.
                                if (resultCode == -5001) {
                                    Toast.makeText(hostActivity, "实名认证完成，感谢您的配合", Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(hostActivity, "实名认证未完成，自动退出游戏", Toast.LENGTH_LONG).show();
                                    destroy();
                                    hostActivity.finish();
                                    Process.killProcess(Process.myPid());
                                    System.exit(0);
                                }
                                // In practice reached only after success, because the other branch
                                // kills the process first.
                                ForceRealnameDialog.sShowing = false;
                            }
                        }, ConcertActivity.class));
                        hostActivity.startActivity(intent);
                    }
                });
                dialog.show();
                ForceRealnameDialog.sShowing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
