/*
 * Runs the auto-login screen. canAutoLogin and autoLogin both show the logging-in state with the
 * account name and start a dots animation. Each then schedules a runnable to run 3000 ms later.
 * canAutoLogin's runnable reports success for a saved LoginUser with no request. autoLogin's
 * runnable starts a token request for a Passport and sends its result through a MinDelayCallback.
 * The loginFinished flag is shared by the delayed runnables, the change-account buttons, the
 * animation thread and onDestory; whichever sets it first makes the others return or stop.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.AccountCallback;
import com.baidu.game.publish.base.account.AccountForbiddenHelper;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.presenter.BaseLoginAutoViewController;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.ConfirmDialog;

public class AutoLoginView extends BaseLoginAutoViewController {
    // 最小延迟回调实现工具类
    private abstract class MinDelayCallback {
        /**
         * Taken from SystemClock.elapsedRealtime, a monotonic clock, so changes to the wall clock
         * do not shift the delay.
         */
        private long startTime;

        public MinDelayCallback() {
            this.startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Makes sure at least 1000 ms pass between construction and onResult. For example, if 300
         * ms have elapsed, onResult is posted 700 ms later; if 1500 ms have elapsed, it runs at
         * once on the calling thread.
         */
        public void dispatchResult(final int code, final String message, final Object data) {
            final long realEntTime = 1000;
            long elapsedTime = SystemClock.elapsedRealtime() - startTime;
            if (realEntTime - elapsedTime > 0) {
                // A Handler built with no Looper argument binds to the calling thread's Looper, so
                // this branch must be reached on a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResult(code, message, data);
                    }
                }, (realEntTime - elapsedTime));
            } else {
                onResult(code, message, data);
            }
        }

        protected abstract void onResult(int code, String message, Object data);
    }

    private LinearLayout accountLayout;
    private TextView accountText;
    private TextView loadingText;
    private View changeAccountButton;
    private View autoLoginBody;
    private TextView loadingDots;
    /**
     * Shared stop flag: reset to false when an auto-login starts, and set to true by whichever of
     * the delayed runnable, a change-account click or onDestory comes first.
     */
    boolean loginFinished = false;

    public AutoLoginView(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     * Reads login_type from the "login_isfirst_PrivacyAgree" preferences and switches to the
     * username/password screen only when it equals "account"; any other value, including the empty
     * default, does nothing. It does not touch autoLoginTask; cancelPendingRequest cancels that.
     */
    public void cancelAutoLoginTask() {
        SharedPreferences login_isFirst = getActivity().getSharedPreferences("login_isfirst_PrivacyAgree", Context.MODE_PRIVATE);
        String login_type = login_isFirst.getString("login_type", "");
        if ("account".equals(login_type)) {
            // 跳转到账号登录界面
            UsernamePasswordLoginController usernamePasswordLoginController = new UsernamePasswordLoginController(this.getViewControllerManager());
            showNextWithoutStackFromController(usernamePasswordLoginController, null);
        }
    }

    /**
     * Opens PhoneLoginPage only when SdkConfig's supportGuest is non-empty; otherwise the current
     * screen stays. Both change-account handlers set it to "0" first, so their call always
     * navigates.
     */
    private void showSavedLogin() {
        String supportGuest = SdkConfig.getInstance().getSupportGuest();
        if (!TextUtils.isEmpty(supportGuest)) {
            PhoneLoginPage phoneLoginPage = new PhoneLoginPage(getViewControllerManager(), supportGuest);
            showNextWithoutStackFromController(phoneLoginPage, null);
        }
    }

    @Override
    public void onAutoLoginStart() {
        // autoLoginEnabled is inherited. When it is set, the user is logged in as a guest, and 600
        // ms later code 0 with the login string is reported on the main thread. Otherwise the
        // saved-login page is shown.
        if (autoLoginEnabled) {
            AccountManager.loginAsGuest(getContext());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFinishActivityCallbackResult(0, getContext().getString(ResourceUtils.getStringId(getContext(),
                            "bdp_passport_login")), null);
                }
            }, 600);
        } else {
            showSavedLogin();
        }
    }

    @Override
    public void onAutoLoginStop() {

        // Unlike showLoggingInState, this hides the change-account button and makes the account
        // row INVISIBLE, which keeps its layout space, rather than GONE.
        autoLoginBody.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.GONE);
        accountLayout.setVisibility(View.INVISIBLE);
        loadingText.setText(ResourceUtils.getStringId(getContext(),
                "bdp_account_autologin_now_loading"));
    }

    /**
     * Shows the account row and the change-account button together, so the user can switch account
     * while the login is pending.
     */
    public void showLoggingInState() {
        autoLoginBody.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.VISIBLE);
        loadingText.setText(ResourceUtils.getStringId(getContext(),
                "bdp_account_autologin_now_logining"));
    }

    /**
     * Every view field used by autoLogin, canAutoLogin and onAutoLoginStop is assigned here, so
     * those methods depend on this having run first. Views are looked up by resource name through
     * ResourceUtils.
     */
    @Override
    protected View onCreateView(Activity context) {
        // 获取自动登录视图布局View
        View rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context,
                        "bdp_vc_account_login_auto_impl"), null);
        // 获取account布局
        accountLayout = (LinearLayout) rootView.findViewById(
                ResourceUtils.getId(context,
                        "lin_account"));
        // 获取账号名称TextView
        accountText = (TextView) rootView.findViewById(
                ResourceUtils.getId(context,
                        "txt_account"));
        // 获取正在登录中文字TextView
        loadingText = (TextView) rootView
                .findViewById(ResourceUtils.getId(context,
                        "txt_now_logining"));
        //获取"..."文字TextView
        loadingDots = (TextView) rootView.findViewById(ResourceUtils.getId(getActivity(), "txt_now_logining_point"));
        // 获取切换账号按钮
        changeAccountButton = rootView.findViewById(ResourceUtils.getId(context,
                "btn_change_account"));
        // The container whose visibility showLoggingInState and onAutoLoginStop switch on.
        autoLoginBody = rootView.findViewById(
                ResourceUtils.getId(context,
                        "auto_login_body"));
        return rootView;
    }

    @Override
    protected void onInitView(Activity context, View rootView) {

    }

    @Override
    protected void onDestory() {
        // Setting loginFinished makes any pending 3000 ms runnable return without acting and ends
        // the dots animation loop; then any running request is cancelled.
        super.onDestory();
        loginFinished = true;
        cancelPendingRequest();
    }

    private void cancelPendingRequest() {
        // The field is cleared after cancel, so a second call is a no-op.
        if (autoLoginTask != null) {
            autoLoginTask.cancel();
            autoLoginTask = null;
        }
    }

    /**
     * 启动加载动画
     */
    private void startLoadingAnimation() {
        // A worker thread drives the animation so that Thread.sleep does not block the UI. Each
        // text change is posted to the main looper because views may only be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 点点动态展示
                    String[] suffixArray = new String[]{
                            "",
                            ".",
                            "..",
                            "..."
                    };
                    // At most 100 steps of 200 ms, about 20 seconds. The flag is checked before
                    // each step, so the animation stops within one step of a login finishing.
                    for (int i = 0; i < 100; i++) {
                        if (loginFinished) {
                            break; // 满足条件时退出循环
                        }
                        // Cycles through the four suffixes; for example i = 5 gives 5 % 4 = 1,
                        // which is ".".
                        final String text = suffixArray[i % 4];
                        // 在主线程更新TextView的内容
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDots.setText(text);
                            }
                        });
                        // 暂停一段时间以控制动画的速度
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    // An interrupt during sleep lands here and ends the animation.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void autoLogin(final Passport passport) {
        // Result routing: 0 means success with stats and finishes the activity; 95 shows the
        // forbidden dialog from AccountForbiddenHelper and then the saved-login page; 80030 shows
        // showForbiddenDialog; any other code restarts onAutoLoginStart and toasts the message, or
        // a default failure string when it is empty.
        final MinDelayCallback cb = new MinDelayCallback() {
            @Override
            protected void onResult(int code, String message, Object data) {
                if (code == 0) {    // 登录成功，传递登录成功数据到游戏主查
                    StatManager.getInstance(getActivity()).trackEvent("autologin_success");
                    // The "pub" success event is recorded only when the token type equals
                    // AccountHelper.accountType.
                    if (passport.getToken().getType() == AccountHelper.accountType) {
                        StatManager.getInstance(getActivity()).trackEvent("autologin_pub_success");
                    }

                    // The guest success event depends on passport.isRegistered() being true, the
                    // same test that picks autoLogin over loginWithToken below.
                    if (passport.isRegistered())
                        StatManager.getInstance(getActivity()).trackEvent("autologin_guest_success");
                    // 传递点击登录回调公共数据到游戏主查
                    setFinishActivityCallbackResult(code, message, null);
                } else if (code == 95) {
                    AccountForbiddenHelper.showDialog(getActivity(), message, new AccountCallback() {
                        @Override
                        public void onDone() {
                            showSavedLogin();
                        }
                    });
                } else if (code == 80030) {
                    showForbiddenDialog(getActivity(), passport.getAccount());
                } else {
                    // 登录失败，回到登录流程
                    onAutoLoginStart();
                    // 弹出登录失败提示语
                    if (TextUtils.isEmpty(message)){
                        ToastUtils.showRes(getContext(), ResourceUtils.getStringId(getContext(),
                                "bdp_account_autologin_fail"));
                    } else {
                        ToastUtils.show(getContext(),message);
                    }
                }
            }
        };
        // 显示正在登陆中
        showLoggingInState();
        // Shows the passport's formatted name in the account row while the login runs.
        accountText.setText(passport.getFormattedName());
        if (passport.isRegistered()) {
            StatManager.getInstance(getActivity()).trackEvent("autologin_guest");
        }

        // 是否成功登录
        loginFinished = false;
        // Waits 3000 ms before sending any request, which gives the user time to press change
        // account. The runnable sets loginFinished before starting the request, so it runs at most
        // once and the animation stops. Registered passports use AccountHelper.autoLogin; others
        // use loginWithToken with the local name. The task is kept so that cancelPendingRequest
        // can cancel it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loginFinished) {
                    return;
                }
                loginFinished = true;
                if (passport.isRegistered()) {
                    autoLoginTask = AccountHelper.autoLogin(
                            getContext(),
                            null,
                            passport.getToken(),
                            new Callback<Object>() {
                                @Override
                                public void onResult(int resultCode,
                                                     String resultMessage, Object data) {
                                    // cb was built before the 3000 ms delay, so at least 3000 ms
                                    // have elapsed by now and dispatchResult calls onResult
                                    // straight away.
                                    cb.dispatchResult(resultCode, resultMessage, data);
                                }
                            });
                } else {
                    autoLoginTask = AccountHelper.loginWithToken(
                            getContext(),
                            passport.getLocalName(),
                            passport.getToken(),
                            new Callback<Object>() {
                                @Override
                                public void onResult(int resultCode,
                                                     String resultMessage, Object data) {
                                    cb.dispatchResult(resultCode, resultMessage, data);
                                }
                            });
                }
            }
        }, 3000);

        // 切换账号
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting supportGuest to "0" makes showSavedLogin navigate, and the flag stops
                // the pending request runnable and the animation. If login_type is "account",
                // cancelAutoLoginTask then navigates again, to the username/password screen.
                SdkConfig.getInstance().setSupportGuest("0");
                showSavedLogin();
                loginFinished = true;
                cancelAutoLoginTask();
            }
        });
        //启动动画
        startLoadingAnimation();
    }

    /**
     * The positive button returns to the saved-login page. The negative button opens a contact
     * page through an ACTION_VIEW intent and then also shows the saved-login page.
     */
    public void showForbiddenDialog(Context context, String account) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(ResourceUtils.getFormattedString(context, "bdp_account_forbidden", account));
        dialog.setPositiveButton(ResourceUtils.getStringByName(context, "bdp_account_forbidden_cancle"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        showSavedLogin();
                    }
                });
        dialog.setNegativeButton(ResourceUtils.getStringByName(context, "bdp_account_forbidden_connect"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("https://service.example/contact");
                        intent.setData(content_url);
                        context.startActivity(intent);
                        showSavedLogin();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public boolean canAutoLogin() {
        // 获取用户登录数据对象
        LoginUser last = LoginUser.readSaved(getActivity());
        if (last == null) {
            return false;
        }
        // Reports success after 3000 ms without any server request: stats are tracked,
        // CommonParams.onLoginSuccess receives the saved user, and code 0 is returned with an
        // empty message. loginFinished is reset to false below; the runnable only reads it when it
        // runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loginFinished) {
                    return;
                }
                loginFinished = true;
                //通知游戏主查，登录成功
                StatManager.getInstance(getActivity()).trackEvent("autologin_success");
                StatManager.getInstance(getActivity()).trackEvent("autologin_pub_success");
                // Guest users add an extra guest success event on top of the two success events
                // above.
                if (last.isGuest()) {
                    StatManager.getInstance(getActivity()).trackEvent("autologin_guest_success");
                }
                CommonParams.getInstance().onLoginSuccess(getActivity(), last);
                // 传递点击登录回调公共数据到游戏主查
                setFinishActivityCallbackResult(0, "", null);
            }
        }, 3000);

        showLoggingInState();
        // Uses the saved user's preferred name, not the formatted name that autoLogin shows.
        accountText.setText(last.getPreferredName());
        if (last.isGuest()) {
            StatManager.getInstance(getActivity()).trackEvent("autologin_guest");
        } else {
            StatManager.getInstance(getActivity()).trackEvent("autologin_pub");
        }

        loginFinished = false;
        // When autoLoginEnabled is set, the change button is hidden and no animation starts.
        // Otherwise a click sets loginFinished so the pending success runnable returns without
        // acting. Unlike autoLogin's handler, it does not call cancelAutoLoginTask.
        if (!autoLoginEnabled){
            // 切换账号设置点击监听事件
            changeAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkConfig.getInstance().setSupportGuest("0");
                    showSavedLogin();
                    loginFinished = true;
                }
            });
            //启动动画
            startLoadingAnimation();
        } else {
            changeAccountButton.setVisibility(View.GONE);
        }
        return true;
    }
}
