/*
 * Drives a phone-verification screen for the logged-in account and routes the user to the next
 * step afterwards. Typing an 11-digit numeric phone enables the get-code control. Tapping it
 * starts a 60-second countdown and requests an SMS code, and a successful send sets sendResultCode
 * to 0. Bind stays disabled until the focused code field holds exactly four characters, and it is
 * submitted only after that successful send. On a successful submit, a user without a phone goes
 * to BindPhoneViewController; otherwise the real-name status query picks the authentication flow
 * or RealNameVerifyController. Views are found in onCreateView and wired in onInitView, so that
 * order is required.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.operation.authenticate.AuthenticateController;
import com.baidu.game.publish.base.operation.authenticate.api.AuthResult;
import com.baidu.game.publish.base.utils.AgreementUtils;
import com.baidu.game.publish.base.utils.CountDownButtonTimer;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NumericCodeValidator;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * 更换百度账号Controller
 */
public class ChangeBindBdAccountController extends BaseController {

    /**
     * Activity captured in onCreateView and used for resource lookups and toasts, so it is null
     * before that call.
     */
    private Context context;
    /**
     * Always this controller, assigned in onCreateView; loginCallback and the keyboard handlers
     * reach the manager, context and loading status through it.
     */
    private BaseController parentController;
    private EditText phoneEdit;
    private EditText codeEdit;
    private LinearLayout getCodeLayout;
    private TextView getCodeText;
    private Button bindButton;
    private TextView bindAccountText;
    private ImageView closeIcon;
    private String phone;
    private String code;
    // 0 once a verification code has been sent successfully
    private int sendResultCode = -1;
    /**
     * Close control in the layout; clicking it finishes the hosting activity.
     */
    private View dialogCloseView;

    public ChangeBindBdAccountController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        this.context = activity;
        // Assigned here rather than in the constructor, so loginCallback and the keyboard handlers
        // must not run before the view is created.
        this.parentController = this;
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_change_bind_bd_account"), null);

        phoneEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId(activity, "login_by_phone_num"));
        codeEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId(activity, "login_verification_num"));
        closeIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId(activity, "close"));
        getCodeLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId(activity, "login__verification_num_get"));
        getCodeText = (TextView) contentView.findViewById(ResourceUtils.getViewId(activity, "verification_num"));
        bindAccountText = (TextView) contentView.findViewById(ResourceUtils.getViewId(activity, "bind_account_text"));
        bindButton = (Button) contentView.findViewById(ResourceUtils.getViewId(activity, "btn_login_by_phone_num"));

        dialogCloseView = contentView.findViewById(ResourceUtils.getViewId(activity, "dialog_close"));

        // With no logged-in user, the account label keeps whatever text the layout gives it.
        LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        if (loginUser != null) {
            String accountName = loginUser.getDisplayName();
            bindAccountText.setText(accountName);
        }

        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        // Listeners are attached before the base init runs, and every view they touch was found in
        // onCreateView.
        this.bindClickListeners();
        this.addTextWatchers();
        this.bindListeners();
        super.onInitView(activity, contentView);
    }

    private void bindListeners() {
        this.phoneEdit.setOnFocusChangeListener(
                (v, hasFocus) -> this.onPhoneFocusChanged(v, hasFocus)
        );
        this.codeEdit.setOnFocusChangeListener(
                (v, hasFocus) -> onCodeFocusChanged(v, hasFocus)
        );
        this.phoneEdit.setOnEditorActionListener(
                (v, actionId, event) -> this.onPhoneEditorAction(v, actionId, event)
        );
        this.codeEdit.setOnEditorActionListener(
                (v, actionId, event) -> this.onCodeEditorAction(v, actionId, event)
        );
    }

    /**
     * 增加文本监听器
     */
    private void addTextWatchers() {
        // Keeps the clear icon and the get-code control in step with the phone field after each
        // edit.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The clear icon shows only while the phone field is focused and non-empty,
                // matching onPhoneFocusChanged.
                if (phoneEdit.isFocused() && editable.length() > 0) {
                    closeIcon.setVisibility(View.VISIBLE);
                } else {
                    closeIcon.setVisibility(View.INVISIBLE);
                }

                String phoneNum = phoneEdit.getText().toString().trim();

                // The length test uses the raw text, while the digit test uses the trimmed text.
                // For example, "13800000000" turns the label blue and enables the control.
                // "1380000000a" shows the correct-number toast and leaves the control's enabled
                // state unchanged.
                if (editable.length() == 11) {
                    if (NumericCodeValidator.isNumericCode(phoneNum)) {
                        getCodeText.setTextColor(Color.rgb(51, 136, 255));
                        getCodeLayout.setEnabled(true);
                    } else {
                        Toast.makeText(context, ResourceUtils.getStringId(context, "bdp_input_correct_number"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any length other than 11 greys the label, restores the default prompt and
                    // disables the control, so deleting one digit undoes an enabled state.
                    getCodeText.setTextColor(Color.rgb(191, 191, 191));
                    getCodeText.setText(ResourceUtils.getStringId(context, "bdp_get_verify_code"));
                    getCodeLayout.setEnabled(false);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Bind is enabled only for exactly four characters typed while the code field has
                // focus. A fifth character, or a change made without focus, disables it again.
                if (codeEdit.isFocused() && editable.length() == 4) {
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setEnabled(false);
                }
            }
        });
    }

    private void onCancelClick(View view) {
        finishActivityFromController();
    }

    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && phoneEdit.getText().length() > 0) {
            closeIcon.setVisibility(View.VISIBLE);
        } else {
            closeIcon.setVisibility(View.INVISIBLE);
        }
    }

    private boolean onPhoneEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning true consumes the IME action after hiding the keyboard, so no default action
        // such as moving focus follows.
        parentController.getViewControllerManager().hideKeyboard();
        return true;
    }

    /**
     * Empty, so focus changes on the code field alter no view.
     */
    private static void onCodeFocusChanged(View view, boolean hasFocus) {

    }

    private void bindClickListeners() {
        closeIcon.setOnClickListener(
                (view) -> onClearPhoneClick(view)
        );

        getCodeLayout.setOnClickListener(
                (view) -> onGetCodeClick(view)
        );

        bindButton.setOnClickListener(
                (view) -> onBindClick(view)
        );

        // Cancel finishes the hosting activity without setting any result here.
        dialogCloseView.setOnClickListener((v) -> onCancelClick(v));
    }

    private boolean onCodeEditorAction(TextView textView, int actionId, KeyEvent event) {
        parentController.getViewControllerManager().hideKeyboard();
        return true;
    }

    /**
     * 获取验证码按钮点击事件
     */
    private void onGetCodeClick(View view) {
        String phoneNum = phoneEdit.getText().toString().trim();
        // Repeats the watcher's 11-digit numeric check so a click cannot send for an invalid
        // number.
        if (phoneNum.length() == 11 && NumericCodeValidator.isNumericCode(phoneNum)) {
            //开启读秒
            CountDownButtonTimer countDownButtonTimer = new CountDownButtonTimer(getCodeText, getCodeLayout, 60 * 1000, 1000);
            // The countdown runs 60,000 ms in 1,000 ms ticks on the get-code label and layout. It
            // starts before the request and runs whatever the send result is.
            countDownButtonTimer.start();

            requestVerifyCode(phoneNum);
        }
    }

    /**
     * 清空输入框点击事件
     */
    private void onClearPhoneClick(View view) {
        phoneEdit.setText("");
    }

    /**
     * 绑定按钮点击事件
     */
    private void onBindClick(View view) {
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        // There are three outcomes. If either field is empty, the empty toast is shown. If both
        // are filled after a successful send (sendResultCode 0), the code is submitted. If both
        // are filled before any successful send, the verify-code toast is shown. For example, a
        // typed phone and "1234" after a failed send leave sendResultCode at -1, so the toast is
        // shown.
        if (phone.length() == 0 || code.length() == 0) {
            //手机号码或验证码为空的情况下点击绑定
            Toast.makeText(context, ResourceUtils.getStringId(context, "bdp_phone_number_empty"), Toast.LENGTH_SHORT).show();
        } else if (sendResultCode == 0) {
            submitVerifyCode(phone, code);
        } else {
            Toast.makeText(context, ResourceUtils.getStringId(context, "bdp_verify_code_empty"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 发送手机验证码
     */
    private void requestVerifyCode(String phone) {
        // The loading status shown here is hidden in onVerifyCodeSent, on success and failure
        // alike.
        loadStatusShow(ResourceUtils.getStringId(context, "bdp_verify_code_sending"));
        // Sends with the "+86" prefix and 1 as the type argument; the result comes back to
        // onVerifyCodeSent.
        AccountHelper.submitVerification(getContext(), "+86", phone,
                Integer.valueOf(1), null,
                (resultCode, resultDesc, result) -> {
                    onVerifyCodeSent(resultCode, resultDesc, result);
                }
        );
    }

    private void onVerifyCodeSent(int resultCode, String resultDesc, Void result) {
        Logger.d("sendVerifyCode: resultCode = " + resultCode + ",resultDesc =" + resultDesc);
        loadStatusHide();
        // Only success updates sendResultCode. A failure leaves its previous value, so an earlier
        // successful send still allows binding.
        if (resultCode == 0) {
            //成功发送验证码执行的操作
            sendResultCode = resultCode;
        } else {
            //验证码发送失败执行的操作
            ToastUtils.showToast(getContext(), resultDesc);
        }
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode(String phone, String code) {
        // An empty phone or code is rejected with its own message before any loading status is
        // shown, so these returns need no hide.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastRes(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }
        //显示对话框
        loadStatusShow(ResourceUtils.getStringId(context, "bdp_verify_code_verifying"));
        // Submits the code with 2 as the type argument; loginCallback hides the loading status and
        // routes on the result.
        AccountHelper.submitVerificationForAccount(parentController.getContext(), "+86", phone,
                Integer.valueOf(2), code, loginCallback);
    }

    /**
     * Raw Callback type. resultData is never read; the outcome comes from resultCode and the
     * account manager.
     */
    private Callback loginCallback = new Callback<Object>() {

        @Override
        public void onResult(int resultCode, String resultDesc, Object resultData) {
            //隐藏对话框
            Logger.d("changeOldPhoneBindCallback: resultCode " + resultCode + ", resultDesc " + resultDesc);
            parentController.loadStatusHide();
            if (resultCode == 0) {
                //获取当前登录用户
                LoginUser loginUser = AccountManager.getInstance().getLoginUser();

                // The user is read again after the submit, so the phone check reflects the account
                // state at that moment.
                if (loginUser.hasPhoneNum()) {
                    queryRealNameAuth(loginUser);
                } else {
                    showNextFromController(new BindPhoneViewController(getViewControllerManager()), null);
                }

            } else {
                //展示toast
                ToastUtils.showToast(parentController.getContext(), resultDesc);

            }
        }
    };

    private void queryRealNameAuth(LoginUser loginUser) {
        // Queries real-name status with the user's access token; only onRealNameQueried acts on
        // the reply.
        AccountHelper.authenticateIdentity(context, loginUser.getAccessToken(), "1",
                0,
                (resultCode, resultDesc, authResult) -> {
                    onRealNameQueried(loginUser, resultCode, resultDesc, authResult);
                }
        );
    }

    private void onRealNameQueried(
            LoginUser loginUser,
            int resultCode,
            String resultDesc,
            AuthResult authResult) {
        Logger.d("queryRealNameAuthentication: resultCode "
                + resultCode + ", resultDesc " + resultDesc);
        // A nonzero resultCode or a null authResult ends the flow here, with no toast and no
        // navigation.
        if (resultCode == 0) {
            if (authResult != null) {
                String status = authResult.getIsRealNameAuth();
                // Status "0" leads to the authentication flow with the returned URL. Any other
                // value, including null, leads to RealNameVerifyController.
                if ("0".equals(status)) {
                    startRealNameAuth(loginUser, authResult.getAuthUrl());
                } else {
                    showNextFromController(new RealNameVerifyController(getViewControllerManager()), null);
                }
            }
        }
    }

    private void startRealNameAuth(LoginUser loginUser, String realNameAuthAction) {
        AuthenticateController authenticateController = new AuthenticateController(
                this.manager, new AuthenticateController.AuthResultListener() {

            @Override
            public void onAuthenticated(AuthResult authResult) {
                Logger.d("realNameAuthentication: onSuccess ");
                // Navigation from the authentication listener is passed through
                // AgreementUtils.runOnMainThread rather than run directly in the callback.
                AgreementUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //跳转到绑定百度账号界面
                        showNextFromController(new VisitorBindBdAccountController(getViewControllerManager()), null);
                    }
                });
            }
        });
        // Pushes the authentication screen; its listener pushes VisitorBindBdAccountController
        // once authentication completes.
        showNextFromController(authenticateController, null);
    }
}
