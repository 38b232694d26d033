/*
 * Runs the screen where a user enters a phone number and a verification code to bind the phone.
 * onCreateView inflates the layout, then initViews looks up the widgets and setListeners wires
 * them, and that order must hold. Asking for a code starts a 60-second countdown and calls
 * verifyUserInfo; only a success there sets codeStatus to "0", and the submit button requires that
 * before loginWithPhone sends the number and code. A single shared loginCallback handles the
 * reply, and a captcha dialog it may open re-submits through the same callback using the fields
 * saved at submit time.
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
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.AccountCallback;
import com.baidu.game.publish.base.account.AccountForbiddenHelper;
import com.baidu.game.publish.base.account.AccountListener;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.presenter.BaseBindPhoneViewController;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.CountDownButtonTimer;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NumericCodeValidator;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.swipecaptchaview.CaptchaDialog;

import org.json.JSONObject;

public class BindPhoneViewController extends BaseBindPhoneViewController{

    private Button loginButton;
    private EditText phoneNumEdit,codeEdit;
    private ImageView clearPhoneImage;
    private TextView getCodeText;
    private LinearLayout getCodeLayout;
    private Context context;
    /**
     * Empty until a verification-code request succeeds, then "0", and submit refuses to go on
     * otherwise. Only sendVerifyCode writes it, so editing the number afterwards does not clear
     * it.
     */
    private String codeStatus = "";
    private AccountListener accountListener;
    private View closeView;
    /**
     * Saved at submit time so the captcha listener can resend the same number and code after its
     * dialog closes.
     */
    private String phoneNum;
    private String verifyCode;
    private BaseController controller;
    public BindPhoneViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
        Logger.log("BindPhoneViewController init");

    }

	@Override
	protected View onCreateView(Activity activity) {
		context = activity;
		// Alias of this controller used from inside the anonymous listeners.
		controller = this;
		contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_account_visitor_bind_bd_account"), null);
		// initViews must run before setListeners, because setListeners dereferences every widget
		// that initViews finds.
		initViews();
		setListeners();
		return contentView;
	}

	@Override
	protected void onDestory() {
		super.onDestory();
		Logger.logTagged("BindPhoneViewController", "onDestroy");
	}
    
	private String getPhoneNumber(){
		return phoneNumEdit.getText().toString();
	}

	private void setListeners() {

        phoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int phoneLen = editable.length();
                // The clear icon shows only while the field has focus and holds text.
                if (phoneNumEdit.isFocused() && phoneLen > 0) {
                    clearPhoneImage.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImage.setVisibility(View.INVISIBLE);
                }
                String checkText = phoneNumEdit.getText().toString().trim();
                // Length is counted on the raw text, but the numeric check uses the trimmed text.
                // For example, 11 digits turn the get-code label blue and enable its area, while
                // an 11-character entry containing a letter only shows a toast and does not enable
                // the area.
                if (editable.length() == 11) {
                    if (NumericCodeValidator.isNumericCode(checkText)) {
                        getCodeText.setTextColor(Color.rgb(0x33, 0x88, 0xff));
                        getCodeLayout.setEnabled(true);
                    } else {
                        Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Every length other than 11 greys the label, restores its text and disables
                    // the get-code area.
                    getCodeText.setTextColor(Color.rgb(0xbf, 0xbf, 0xbf));
                    getCodeText.setText("获取验证码");
                        getCodeLayout.setEnabled(false);
                }
            }
        });

        phoneNumEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && phoneNumEdit.getText().length() > 0) {
                    clearPhoneImage.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneImage.setVisibility(View.INVISIBLE);
                }
            }
        });

        phoneNumEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Any editor action only hides the keyboard and consumes the event, so the IME
                // action never submits the form.
                controller.getViewControllerManager().hideKeyboard();
                return true;
            }
        });

        clearPhoneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumEdit.setText("");

            }
        });

        getCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String phoneNumber = phoneNumEdit.getText().toString().trim();
                // The number is re-checked because the click reads the current text. The 60000 ms
                // countdown with 1000 ms ticks is started before the request, whatever the
                // request's outcome.
                if(phoneNumber.length() == 11 && NumericCodeValidator.isNumericCode(phoneNumber)) {
                    final CountDownButtonTimer timer = new CountDownButtonTimer(getCodeText, getCodeLayout, 60000L, 1000L);
                    timer.start();
                    sendVerifyCode(context, phoneNumber);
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
                int codeLen = editable.length();
                // Submit is enabled only for exactly 4 characters while the field has focus;
                // typing a fifth character disables it again.
                if (codeEdit.isFocused() && codeLen == 4) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {


            }
        });

        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                controller.getViewControllerManager().hideKeyboard();
                return true;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                phoneNum = phoneNumEdit.getText().toString().trim();
                verifyCode = codeEdit.getText().toString().trim();
                // Empty fields are rejected first, then a missing successful code request; only
                // after both checks does loginWithPhone run.
                if (phoneNum.length() == 0 || verifyCode.length() == 0){
                    Toast.makeText(context, "输入栏不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (("0").equals(codeStatus)) {
                        loginWithPhone(phoneNum,verifyCode);
                    } else {
                        Toast.makeText(context, "未获取验证码", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // The close control appears and works only when no default channel is configured;
        // otherwise it is removed from the layout.
        if (TextUtils.isEmpty(SdkConfig.defaultChannel)) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.finishActivityFromController();
                }
            });
        } else {
            closeView.setVisibility(View.GONE);
        }
    }

    protected final void initViews(){
        phoneNumEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId(context, "login_by_phone_num"));
        codeEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId(context, "login_verification_num"));
        clearPhoneImage = (ImageView) contentView.findViewById(ResourceUtils.getViewId(context, "close"));
        getCodeLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId(context, "login__verification_num_get"));
        getCodeText = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "verification_num"));
        loginButton = (Button) contentView.findViewById(ResourceUtils.getViewId(context, "btn_login_by_phone_num"));
        closeView = (View) contentView.findViewById(ResourceUtils.getViewId(context, "dialog_close"));
    }

    private void loginWithPhone(String mobile, String verifyCode){
        // These emptiness checks repeat the caller's, so a direct call is also guarded.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showResource(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showResource(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }
        // The loading indicator shown here is hidden first thing in loginCallback, whatever the
        // result.
        controller.loadStatusShow(ResourceUtils.getStringId(context, "bdp_dialog_loading_login"));
        AccountHelper.loginByPhonePassword(context, mobile, verifyCode, loginCallback);
    }

    /**
     * Both outcomes resend the saved number and code through loginByPhoneSms. They differ only in
     * the flag passed: 1 after the captcha succeeds and 2 after it fails.
     */
    private CaptchaDialog.CaptchaListener captchaListener = new CaptchaDialog.CaptchaListener() {
        @Override
        public void onSuccess() {
            AccountHelper.loginByPhoneSms(context, phoneNum,
                    verifyCode, 1, loginCallback);
        }

        @Override
        public void onFailure() {
            AccountHelper.loginByPhoneSms(context, phoneNum,
                    verifyCode, 2, loginCallback);
        }
    };

    /**
     * Dispatches on the result code. 0 notifies any listener and moves to the success screen;
     * 80001 shows the message and clears the code field; 95 opens the forbidden-account dialog;
     * 80031 may open a captcha; 80011 and 80012 move to the failure screen; every other code shows
     * the message and notifies the listener.
     */
    private Callback loginCallback = new Callback<Object>(){
        @Override
        public void onResult(int code, String resultMessage, Object session) {
        	controller.loadStatusHide();
            if (code == 0) {
                if(accountListener != null){
                    accountListener.onEvent(code,resultMessage,getPhoneNumber(),session);
                }
                showNextFromController(new BindSuccessViewController(getViewControllerManager()), null);
            } else if (code == 80001) {
                ToastUtils.showText(context, resultMessage);
                codeEdit.setText("");
            } else if (code == 95) {
                AccountForbiddenHelper.showDialog(controller.getActivity(), resultMessage, new AccountCallback() {
                    @Override
                    public void onDone() {
                    }
                });
            } else if(code == 80031) {
                ToastUtils.showText(context, resultMessage);
                if (session instanceof JSONObject) {
                    try {
                        CaptchaDialog captchaDialog = new CaptchaDialog(context);
                        // The captcha is shown only when riskLevel parses to 2 and a riskVerifyimg
                        // token is present. A riskLevel that does not parse as an integer throws
                        // and is caught below, so no dialog appears.
                        int level = Integer.parseInt(JsonUtils.getString((JSONObject)session, "riskLevel"));
                        captchaDialog.captchaToken= JsonUtils.getString((JSONObject)session, "riskVerifyimg");
                        captchaDialog.listener = captchaListener;
                        if (captchaDialog.captchaToken != null && level == 2){
                            captchaDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(code != 80011 && code != 80012) {
                ToastUtils.showText(context, resultMessage);
                if (accountListener != null) {
                    accountListener.onEvent(code, resultMessage, getPhoneNumber(), session);
                }
            } else {
                showNextFromController(new BindFailViewController(getViewControllerManager()), null);
            }
        }
    };

    private void sendVerifyCode(Context context, String mobile) {
        // Passes "4" with the number. On failure the server message is shown and codeStatus stays
        // as it was; on success codeStatus becomes "0" and the send is tracked.
        AccountHelper.verifyUserInfo(context, mobile, "4", new Callback<Void>() {
            @Override
            public void onResult(int code, String resultMessage, Void session) {
                Logger.log(code + "+" + resultMessage + "+" + session);
                if (code != 0) {
                    // This reads the field through BindPhoneViewController.this; the success path
                    // uses the method parameter of the same name.
                    ToastUtils.showText(BindPhoneViewController.this.context, resultMessage);
                } else {
                    codeStatus = String.valueOf(code);
                    StatManager.getInstance(context).trackEvent("login_phone_verify_send");
                }
            }
        });
    }
}
