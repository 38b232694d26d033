/*
 * Phone-binding screen for a visitor. It takes an 11-digit number, sends an SMS code through
 * AccountHelper.bindAccount, and submits number and code to bind the account. Get-code enables
 * only for an 11-digit numeric number, and bind only for exactly four code characters typed with
 * focus. Submitting is allowed only once a code send has succeeded, which sets codeResultCode to
 * "0". A successful bind pushes BindSuccessViewController, and closing reports result code -40
 * with a cancel message. onCreateView must set context and contentView before findViews and
 * setupViews run.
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
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.presenter.BaseBindPhoneViewController;
import com.baidu.game.publish.base.utils.CountDownButtonTimer;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NumericCodeValidator;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * 手机绑定(绑定百度账号)页面
 */
public class VisitorBindBdAccountController extends BaseBindPhoneViewController {
    private Context context;
    private Button bindButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private LinearLayout getCodeLayout;
    private TextView getCodeText;
    private ImageView clearIcon;
    private View dialogCloseView;
    private String phone;
    private String code;
    /**
     * Empty until a send succeeds, then "0". It is never reset, and onBindClick compares it with
     * the string "0".
     */
    private String codeResultCode = "";

    public VisitorBindBdAccountController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        this.context = activity;
        // contentView is an inherited field assigned here; findViews reads it, so this assignment
        // must come first.
        contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(context,"bdp_view_controller_account_visitor_bind_bd_account"), null);
        findViews();
        // Runs after findViews because each listener is attached to a view found there.
        setupViews();
        return contentView;
    }

    private boolean onCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consuming the action after hiding the keyboard stops the default IME behaviour.
        getViewControllerManager().hideKeyboard();
        return true;
    }

    private void setupViews() {
        bindClickListeners();
        addTextWatchers();
        bindFocusListeners();
        bindEditorActions();
    }

    private void bindEditorActions() {
        phoneEdit.setOnEditorActionListener(
                (v, actionId, event) -> onPhoneEditorAction(v, actionId, event)
        );
        codeEdit.setOnEditorActionListener(
                (v, actionId, event) -> onCodeEditorAction(v, actionId, event)
        );
    }

    private void bindFocusListeners() {
        phoneEdit.setOnFocusChangeListener(
                (v, hasFocus) -> onPhoneFocusChanged(v, hasFocus)
        );
        codeEdit.setOnFocusChangeListener(
                (v, hasFocus) -> onCodeFocusChanged(v, hasFocus)
        );
    }

    /**
     * 增加文本监听器
     */
    private void addTextWatchers() {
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
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.INVISIBLE);
                }

                String phoneNum = phoneEdit.getText().toString().trim();

                // The raw length is checked against a trimmed digit test. "13800000000" enables
                // the control in blue. An 11-character value containing a non-digit shows the
                // correct-number toast and leaves the enabled state as it was.
                if (editable.length() == 11) {
                    if (NumericCodeValidator.isNumericCode(phoneNum)) {
                        getCodeText.setTextColor(Color.rgb(51, 136, 255));
                        getCodeLayout.setEnabled(true);
                    } else {
                        Toast.makeText(context, ResourceUtils.getStringId(context, "bdp_input_correct_number"), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any other length greys the label, restores the default prompt and disables
                    // the control.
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

                // Exactly four characters typed with focus enable bind; any other length, or an
                // edit without focus, disables it.
                if (codeEdit.isFocused() && editable.length() == 4) {
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Reads context and contentView, so it must run after both are set in onCreateView.
     */
    protected final void findViews() {
        phoneEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId(context, "login_by_phone_num"));
        codeEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId(context, "login_verification_num"));
        clearIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId(context, "close"));
        getCodeLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId(context, "login__verification_num_get"));
        getCodeText = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "verification_num"));
        bindButton = (Button) contentView.findViewById(ResourceUtils.getViewId(context, "btn_login_by_phone_num"));
        dialogCloseView = contentView.findViewById(ResourceUtils.getViewId(context, "dialog_close"));
    }

    private void bindClickListeners() {
        clearIcon.setOnClickListener(
                (view) -> onClearPhoneClick(view)
        );

        getCodeLayout.setOnClickListener(
                (view) -> onGetCodeClick(view)
        );

        bindButton.setOnClickListener(
                (view) -> onBindClick(view)
        );

        dialogCloseView.setOnClickListener((v) -> onCancelClick(v));
    }

    /**
     * 绑定按钮点击事件
     */
    private void onBindClick(View view) {
        phone = phoneEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        // If either field is empty, the empty-field toast is shown. If both are filled after a
        // successful send, the code is submitted. Otherwise the verify-code toast is shown. For
        // example, a code typed before any send succeeded leaves codeResultCode at "" and shows
        // that toast.
        if (phone.length() == 0 || code.length() == 0) {
            //手机号码或验证码为空的情况下点击绑定
            Toast.makeText(context, ResourceUtils.getStringId(context, "bdp_input_field_cannot_be_empty"), Toast.LENGTH_SHORT).show();
        } else if ("0".equals(codeResultCode)) {
            submitVerifyCode(phone, code);
        } else {
            Toast.makeText(context, ResourceUtils.getStringId(context, "bdp_verify_code_empty"), Toast.LENGTH_LONG).show();
        }

    }

    private void onCancelClick(View view) {
        // Does not finish directly; it reports result code -40 with the localized cancel text
        // through setFinishActivityCallbackResult.
        setFinishActivityCallbackResult(-40,context.getResources().getString(ResourceUtils.getStringId(context,"bdp_cancel_the_binding")),null);
    }

    private boolean onPhoneEditorAction(TextView v, int actionId, KeyEvent event) {
        getViewControllerManager().hideKeyboard();
        return true;
    }

    private void onPhoneFocusChanged(View view, boolean hasFocus) {
        if (hasFocus && phoneEdit.getText().length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            clearIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty, so focus changes on the code field alter no view.
     */
    private static void onCodeFocusChanged(View view, boolean hasFocus) {

    }

    /**
     * 清空输入框点击事件
     */
    private void onClearPhoneClick(View view) {
        phoneEdit.setText("");
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode(String phone, String code) {
        // Rejects empty inputs before the loading status is shown, so these returns need no hide.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(context, ResourceUtils.getStringId(context,"bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastRes(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        //显示对话框
        loadStatusShow(ResourceUtils.getStringId(context,"bdp_dialog_loading_login"));
        // Uses 3 as the type argument with the "+86" prefix. A new BindCallback per submit hides
        // the loading status and routes on the result.
        AccountHelper.submitVerificationForAccount(context, "+86", phone,
                Integer.valueOf(3),
                code, new BindCallback());
    }

    private class BindCallback implements Callback {

        @Override
        public void onResult(int resultCode, String resultDesc, Object resultData) {
            //隐藏对话框
            loadStatusHide();
            // Success pushes the bind-success screen. Failure shows the returned description as a
            // toast and keeps the user on this screen.
            if (resultCode == 0) {
                //跳转绑定成功界面
                showNextFromController(new BindSuccessViewController(getViewControllerManager()), null);
            } else {
                //展示toast
                ToastUtils.showToast(context, resultDesc);
            }
        }
    }

    private void requestVerifyCode(Context context, String phone) {
        // No loading status surrounds this request; the countdown started in onGetCodeClick is the
        // only feedback until onVerifyCodeSent runs.
        AccountHelper.bindAccount(context, "+86", phone, null,
                (resultCode, resultDesc, result) -> {
                    onVerifyCodeSent(resultCode, resultDesc, result);
                }
        );

    }

    /**
     * 获取验证码按钮点击事件
     */
    private void onGetCodeClick(View view) {
        String phoneNum = phoneEdit.getText().toString().trim();
        // Rechecks the 11-digit numeric rule so a click cannot send for an invalid number.
        if (phoneNum.length() == 11 && NumericCodeValidator.isNumericCode(phoneNum)) {
            //开启读秒
            CountDownButtonTimer countDownButtonTimer = new CountDownButtonTimer(getCodeText, getCodeLayout, 60 * 1000, 1000);
            // The countdown runs 60,000 ms in 1,000 ms ticks. It starts before the request and is
            // not stopped when the send fails.
            countDownButtonTimer.start();

            requestVerifyCode(context, phoneNum);
        }
    }

    private void onVerifyCodeSent(int resultCode, String resultDesc, Void resultData) {
        Logger.print(resultCode + "+" + resultDesc + "+" + resultData);
        // Only success changes codeResultCode; a failed send keeps the earlier value, so a
        // previous success still allows binding.
        if (resultCode == 0) {
            //成功发送验证码执行的操作
            codeResultCode = String.valueOf(resultCode);
        } else {
            //验证码发送失败执行的操作
            ToastUtils.showToast(context, resultDesc);
        }
    }

}
