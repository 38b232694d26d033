/*
 * Singleton that runs the SDK's start-up and its in-game UI. init stores the activity and
 * settings, sets the common parameters and may show a splash dialog. It then starts the router's
 * navigator, which calls back to start the account SDK and to schedule the splash dismissal. The
 * init result goes to BDProCallbackListener and waits until at least 2 seconds have passed since
 * startTime when splash is on. Other methods show the float window, prompt for phone binding once
 * a day, and show the exit and retry dialogs. Most of them need init to have stored an activity
 * and settings first.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.login.AccountRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.operation.fetch.OperationLoader;
import com.baidu.game.publish.base.operation.json.OperationJsonBuilder;
import com.baidu.game.publish.base.operation.model.OperateInfo;
import com.baidu.game.publish.base.operation.view.BaseFloatWindow;
import com.baidu.game.publish.base.operation.view.FloatWindowManager;
import com.baidu.game.publish.base.operation.view.PopupLayout;
import com.baidu.game.publish.base.operation.view.StartView;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationManager {

    /**
     * Set by init only when both the activity and the settings are non-null; used as the context
     * for preferences and returned by getContext.
     */
    private Activity activity;
    private BDPlatformSettings settings;

    private static OperationManager instance;
    /**
     * Created once in the constructor; its navigator starts the init flow.
     */
    private OperationRouter taskManager;
    /**
     * Static; init and startOperation overwrite it. It is the context for the account request and
     * the retry dialog.
     */
    private static Context appContext;
    /**
     * Float window currently held; dismissFloatWindow calls show() on it and then drops the
     * reference.
     */
    private BaseFloatWindow floatWindowView;
    /**
     * Built lazily and reused; it is cleared when an activity is destroyed (Android Q and later),
     * so the next showRetryDialog builds a new one.
     */
    private Dialog retryDialog;
    private ProgressDialog splashDialog;
    /**
     * Callback passed to the latest requestFloatWindow call; an async result goes to whichever
     * callback is stored when it arrives.
     */
    private IOPSDKCallBack callBack;
    private Application application;
    /**
     * Set in init just before the navigator starts; every 2-second minimum delay is measured from
     * it.
     */
    private long startTime;
    private PopupLayout splashView;
    /**
     * Cleared when splash is off, so the init-complete report and the splash dismissal run with no
     * added wait.
     */
    private boolean enforceMinDelay = true;
    private boolean splashPending = true;

    /**
     * Only onActivityDestroyed does any work; it is registered by init on Android Q and later.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Dismisses the dialog so it does not stay attached to a destroyed activity.
                    // Nulling it forces a rebuild on the next retry.
                    if (retryDialog != null) {
                        retryDialog.dismiss();
                        retryDialog = null;
                    }
                }
            };

    private OperationManager() {
        taskManager = new OperationRouter();
    }

    private void markFirstStart() {
        // Writes the flag only once; after that the read returns true and the write is skipped.
        if (!SharedPrefsStore.getInstance(activity).getBoolean("appFirstStart")) {
            SharedPrefsStore.getInstance(activity).setBoolean("appFirstStart", true);
        }
    }

    /**
     * Runs an AccountRequest through AccountHelper. On success, or on an error that SdkConfig can
     * recover from, it reports init_state 1. The report waits out the rest of the 2 s minimum:
     * passTime 1200 ms gives a delay of 800 ms, 2500 ms gives 0, and a negative passTime (clock
     * moved back) also gives 0.
     */
    private void initAccountSdk() {//初始化ACCOUNT SDK
        AccountRequest accountRequest = new AccountRequest(appContext) {

            @Override
            protected void onSuccess(Context applicationContext) {
                long passTime = System.currentTimeMillis() - startTime;
                long delay = 0;
                if (enforceMinDelay && passTime >= 0 &&
                        2000L > passTime) {
                    delay = 2000L - passTime;
                }
                // new Handler() uses the looper of the thread running onSuccess, so the report is
                // posted to that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BDProCallbackListener.onInitComplete(buildInitStateJson(1));
                    }
                }, delay);
            }

            @Override
            protected void onStart(Context applicationContext) {
            }

            @Override
            protected void onError(Context applicationContext, int errorCode, String msg) {
                // If restore succeeds, stored configuration stands in for the failed request and
                // init reports success with the same delay. Otherwise the user is asked to retry
                // or exit.
                if (SdkConfig.getInstance().restore(applicationContext)) {
                    long passTime = System.currentTimeMillis() - startTime;
                    long delay = 0;
                    if (enforceMinDelay && passTime >= 0 &&
                            2000L > passTime) {
                        delay = 2000L - passTime;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BDProCallbackListener.onInitComplete(buildInitStateJson(1));
                        }
                    }, delay);
                } else {
                    showRetryDialog();
                }
            }
        };
        AccountHelper.runTask(appContext, accountRequest);
    }

    /**
     * Saves appid, appkey, the game-mode value and the ads flag to preferences. It reads both
     * activity and settings, so init must have stored them.
     */
    private void saveSettings() {
        SharedPrefsStore.getInstance(activity).setString("mAppid", settings.getAppid());
        SharedPrefsStore.getInstance(activity).setString("mAppkey", settings.getAppkey());
        SharedPrefsStore.getInstance(activity).setInt("mGameMode", settings.getGameMode().getValue());
        SharedPrefsStore.getInstance(activity).setBoolean("enableAds", settings.isEnableAds());
    }

    /**
     * Lazy and synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized OperationManager getInstance() {
        if (instance == null) {
            instance = new OperationManager();
        }
        return instance;
    }

    public OperationRouter getTaskManager() {
        return taskManager;
    }

    /**
     * Returns null until init has stored an activity.
     */
    public Context getContext() {
        return this.activity;
    }

    public boolean isLandscape() {
        // Treats "no settings yet" as landscape; otherwise any orientation value other than 0
        // counts as landscape.
        return settings == null || settings.getOrient() != 0;
    }

    public void onInitResult(int resultCode) {

    }

    /**
     * 广播关闭现有窗口
     */
    public void sendCloseBroadcast() {
        // Sends through the activity stored by init, so it depends on init having run.
        Intent intent = new Intent();
        intent.setAction("com.baidu.platform.close"); // 设置Action
        OperationManager.getInstance().getContext().sendBroadcast(intent);
    }

    public void setSessionFailedCallBack(IOPSDKCallBack callback) {
        BDProCallbackListener.setOnsessionFailedListener(callback);
    }

    public void setSuspendWindowCallBack(IOPSDKCallBack callback) {
        Logger.log("SuspendWindowCallBack悬浮窗回调方法", "true");
        BDProCallbackListener.setSuspendWindowListener(callback);
    }

    /**
     * Runs the phone-binding flow; only resultCode 0 goes on to load the suspend window.
     */
    private void checkUpdate(final Activity activity) {
        SdkFacade.getInstance().bindPhone(activity, new Callback<Void>() {
            @Override
            public void onResult(int resultCode, String msg, Void data) {
                if (resultCode == 0) {
                    OPHelper.loadSuspendWindow(activity);
                }
            }
        });
    }

    /**
     * Stores the callback even when the user is logged out, then returns without loading. A load
     * happens only when a platform user exists.
     */
    public void requestFloatWindow(IOPSDKCallBack callback) {
        this.callBack = callback;
        if (!AccountManager.getInstance().isLoggedIn()) { //未登录
            return;
        }

        if (SdkFacade.getInstance().getPlatformUser(activity) != null) {
            // Reads settings, so init must have run before this call.
            int orient = settings.getOrient();
            Logger.logInfoTagged("Changer", "获取悬浮窗数据 ： getFloatWindowData");
            OperationLoader.load(application, orient, new Callback<OperateInfo>() {
                @Override
                public void onResult(int resultCode, String msg, OperateInfo data) {
                    // Stores whatever the loader returns, whatever its resultCode, in the shared
                    // static config. It then sends state 1021 to the stored callback.
                    BaseFloatWindow.floatWindowConfig = data;
                    String stateJson = OperationJsonBuilder.getInstance().buildStateJson(1021);
                    if (callBack != null) {
                        callBack.onResponse(stateJson);
                    }
                }
            });
        }
    }

    public void init(Activity activity, BDPlatformSettings settings, IOPSDKCallBack callback) {
        //保存参数
        if (activity != null && settings != null) {
            this.activity = activity;
            this.settings = settings;
        }
        // The appid must be a decimal numeric string, because Long.parseLong throws
        // NumberFormatException otherwise.
        CommonParams.getInstance().init(activity, Long.parseLong(settings.getAppid()), settings.getAppkey(),
                AccountManager.getInstance());
        BDProCallbackListener.setOnInitCompleteListener(callback);
        
        // With splash off, no dialog is built and the minimum delay is turned off.
        if (!Constant.isShowSplash()) {
            enforceMinDelay = false;
        } else if (this.activity != null) {
            // Tries to build a splash view reflectively from a class found by name with a Context
            // constructor. Any exception is printed and leaves splashView null, so the built-in
            // StartView is used as the fallback.
            try {
                // 获取 开屏的实例
                Class splashClazz = Class
                        .forName("com.baidu." + "game.publish.operation." + "StartView");
                // 根据class对象 获取指定的构造方法
                Constructor splashConstructor = splashClazz
                        .getDeclaredConstructor(Context.class);
                // 获取对象
                splashView = (PopupLayout) splashConstructor.newInstance(this.activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (splashView == null) {
                splashView = new StartView(this.activity);
            }
            // Not cancelable, so Back cannot close the splash; only scheduleSplashDismiss cancels
            // it.
            splashDialog = new ProgressDialog(this.activity,
                    ResourceUtils.getStyleId(this.activity, "bdp_fullscreen_dialog"));
            splashDialog.setCancelable(false);
            splashDialog.setContentView(splashView);
            try {
                // A failure to show is only printed; init continues without a visible splash.
                splashDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Takes the activity argument directly, even when the guard above skipped storing it.
        appContext = activity;
        startTime = System.currentTimeMillis();
        // When the navigator notifies, account start-up and the splash dismissal begin together.
        // Both use startTime to measure the 2 s minimum.
        taskManager.getNavigator().start(this.activity, new OperationCallback() {
            @Override
            protected void onNotify(int action) {
                //初始化ACCOUNT SDK
                initAccountSdk();
                scheduleSplashDismiss(startTime, action);
            }
        });
        saveSettings();
        markFirstStart();
        // Activity.registerActivityLifecycleCallbacks exists only from Android Q, hence the
        // version check.
        if (activity instanceof Activity &&
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            Activity act = (Activity) activity;
            act.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Returns a string such as {"init_state":1}. Callers pass 1 for success and 3 for exit from
     * the retry dialog; the result is null if JSON building throws.
     */
    public String buildInitStateJson(int initState) {
        JSONObject jsonObject;
        String content = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("init_state", initState);
            content = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content;
    }


    /**
     * Uses the same delay as initAccountSdk (passTime 500 ms gives a delay of 1500 ms). When the
     * runnable fires, it calls show() on the splash view, drops the view and cancels the dialog,
     * but only if the activity is still alive.
     */
    private void scheduleSplashDismiss(long t1, int action) {
        splashPending = true;
        long passTime = System.currentTimeMillis() - t1;
        long delay = 0;
        if (enforceMinDelay && passTime >= 0 &&
                2000L > passTime) {
            delay = 2000L - passTime;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both the normal path and the catch set splashPending to false, so the body runs
                // once.
                while (splashPending) {
                    try {
                        if (splashView != null &&
                                DisplayUtils.isActivityAlive(activity)) {
                            splashView.show();
                            splashView = null;
                            try {
                                splashDialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            System.gc();
                        }
                        splashPending = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        splashPending = false;
                    }
                }
            }
        }, delay);
    }

    public void startOperation(Activity context) {
        // The static context is overwritten before the null check, so a null argument clears it.
        this.appContext = context;

        if (context == null) {
            return;
        }

        if (context.isFinishing()) {
            Toast.makeText(context, "activity is finishing", Toast.LENGTH_SHORT).show();
            return;
        }

        // A logged-out user gets the app's launch activity restarted with CLEAR_TOP, but the
        // method still goes on to create the float window (without the phone-bind prompt).
        if (!AccountManager.getInstance().isLoggedIn()) {
            Toast.makeText(context, "user unlogin", Toast.LENGTH_SHORT).show();
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

        // Drops any earlier window first, so only one float window is held at a time.
        dismissFloatWindow();
        floatWindowView = FloatWindowManager.getInstance().createFloatWindow(context);

        // The phone-binding prompt applies only outside WEAK_LINE mode, and only to logged-in
        // users with no phone number.
        if (BDGameSDKSetting.SDKMode.WEAK_LINE != Constant.sdkMode && AccountManager.getInstance().isLoggedIn()) {
            if (!AccountManager.getInstance().getLoginUser().hasPhoneNum()) {//未绑定手机号,每天弹出绑定手机页面
                // Today's date is written on every call; the prompt runs only when the stored date
                // is non-empty and different.
                String date2 = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String date1
                        = SharedPrefsStore.getInstance(context).getString("current_date");
                SharedPrefsStore.getInstance(context).setString("current_date", date2);
                if (!TextUtils.isEmpty(date1)) {
                    if (!date2.equals(date1)) {
                        checkUpdate(context);
                    }
                } else {
                    // On the first call the date is replaced by the literal "yyyy-MM-dd". The
                    // second call therefore prompts and stores the real date, and later calls
                    // prompt only when the day changes.
                    SharedPrefsStore.getInstance(context).setString("current_date", "yyyy-MM-dd");
                }
            }
        }
    }

    /**
     * 刷新悬浮窗未读消息数
     */
    public void refreshSuspendWindowMessage(int count) {
        // Does nothing until requestFloatWindow has loaded a config.
        if (BaseFloatWindow.floatWindowConfig != null) {
            BaseFloatWindow.floatWindowConfig.setUnread(count);
        }
    }

    /**
     * 登出或切换账号后清除悬浮窗及其数据
     */
    public void resetLoginState() {
        // Also clears the shared config, so the unread count and the next window start empty until
        // requestFloatWindow loads again.
        dismissFloatWindow();
        BaseFloatWindow.floatWindowConfig = null;
    }

    public void dismissFloatWindow() {
        if (floatWindowView != null) {
            floatWindowView.show();
            floatWindowView = null;
        }
    }

    /**
     * Builds the dialog from the named layout. The close icon and Cancel only dismiss it; Exit
     * dismisses it and then calls exitGame. It is shown only for a non-finishing activity.
     */
    public void showExitDialog(Activity mActivity, final BDExitListener callback) {
        final Dialog exitDialog =
                new Dialog(mActivity, ResourceUtils.getStyleId(mActivity, "bdp_dialog_style_new"));
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setContentView(ResourceUtils.getLayoutId(mActivity, "bdp_dialog_back_default"));
        TextView cancl = (TextView) exitDialog.findViewById(ResourceUtils.getViewId(mActivity, "bd_tv_cancel"));
        TextView exit = (TextView) exitDialog.findViewById(ResourceUtils.getViewId(mActivity, "bd_tv_exit"));
        ImageView ivCancel = (ImageView) exitDialog.findViewById(ResourceUtils.getViewId(mActivity, "bd_iv_back_close"));
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        cancl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                callback.exitGame();
            }
        });
        if (null != mActivity && !mActivity.isFinishing()) {
            exitDialog.show();
        }
    }

    /**
     * Built only once, then reused. Retry dismisses the dialog and runs initAccountSdk again; Exit
     * reports init_state 3 and leaves the dialog open.
     */
    private void showRetryDialog() {
        if (retryDialog == null) {
            retryDialog = new Dialog(appContext,
                    ResourceUtils.getStyleId(appContext, "bdp_dialog_style_new"));
            retryDialog.setCanceledOnTouchOutside(false);
            retryDialog.setContentView(ResourceUtils.getLayoutId(appContext, "bdp_dialog_retry"));
            TextView tvRetry = (TextView) retryDialog.findViewById(ResourceUtils.getViewId(appContext, "tv_retry"));
            TextView tvExit = (TextView) retryDialog.findViewById(ResourceUtils.getViewId(appContext, "tv_exit"));
            tvRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryDialog.dismiss();
                    initAccountSdk();
                }
            });
            tvExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BDProCallbackListener.onInitComplete(buildInitStateJson(3));
                }
            });
            retryDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Returning true consumes a Back event whose repeat count is 0, so a plain
                    // Back press does not close the dialog; all other keys go on to normal
                    // handling.
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
                }
            });

        }
        if (appContext != null && retryDialog != null) {
            // The check avoids showing a dialog that is already visible when several errors
            // arrive.
            if (!retryDialog.isShowing()) {
                retryDialog.show();
            }
        }
    }
}
