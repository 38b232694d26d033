/*
 * Runs a phone-number and SMS-code login screen. Typing a phone number turns the send-code control
 * on or off. A successful send marks sendStatus as "0". The login button then checks the inputs,
 * the privacy box and that status before checkAndLogin and login post a JSON body through
 * AccountHelper. loginCallback handles each result code. One code opens a slider captcha, and its
 * listener resubmits the same phone and code. On a successful login the privacy agreement is saved
 * to SharedPreferences, and restorePrivacyState reads it back to pre-select the checkbox on later
 * visits.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountCallback;
import com.baidu.game.publish.base.account.AccountForbiddenHelper;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.account.presenter.BaseLoginSelectViewController;
import com.baidu.game.publish.base.union.ResultDispatcher;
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
import com.baidu.game.publish.helper.LoginHelper;

import org.json.JSONObject;

/**
 * The phone and code are kept in fields rather than passed along, so the captcha listener can
 * rebuild the same request body after the first login attempt has returned.
 */
public class PhoneLoginPage extends BaseLoginSelectViewController {
    private EditText phoneInput;
    private EditText codeInput;
    private ImageView clearButton;
    private LinearLayout getCodeLayout;
    private TextView getCodeText;
    private Button loginButton;
    private View titleView;
    private CheckBox privacyCheck;
    private TextView privacyText;
    private ImageView helpButton;
    /**
     * Points at this controller for the anonymous callbacks. It is assigned in onCreateView, so
     * loginCallback relies on the view having been created first.
     */
    private PhoneLoginPage self;
    /**
     * Set from the trimmed inputs when login is clicked. Both login and captchaCallback read these
     * fields.
     */
    private String phone;
    private String code;
    /**
     * When false, back presses are consumed here by returning true and never reach the base
     * controller.
     */
    public boolean backAllowed = true;
    /**
     * Empty until an SMS send reports code 0, then "0". The login click refuses to proceed unless
     * it equals "0".
     */
    private String sendStatus = "";

    public PhoneLoginPage(ViewControllerManager manager, String withPlugs) {
        super(manager);
        "0".equals(withPlugs);
    }

    @Override
    public boolean onBackPressed() {
        if(backAllowed){
            return super.onBackPressed();
        }
        return true;
    }

    @Override
    protected View onCreateView(Activity activity) {
        self = this;
        // The layout and every view id are looked up by resource name at runtime through
        // ResourceUtils, not through generated R constants.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_account_login_select_impl"), null);
        phoneInput = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "login_by_phone_num"));
        codeInput = (EditText) view.findViewById(ResourceUtils.getViewId(activity, "login_verification_num"));
        clearButton = (ImageView) view.findViewById(ResourceUtils.getViewId(activity, "close"));
        getCodeLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId(activity, "login__verification_num_get"));
        getCodeText =  (TextView) view.findViewById(ResourceUtils.getViewId(activity, "verification_num"));
        loginButton = (Button) view.findViewById(ResourceUtils.getViewId(activity, "btn_login_by_phone_num"));
        titleView = view.findViewById(ResourceUtils.getViewId(activity, "title"));
        privacyCheck = (CheckBox) view.findViewById(ResourceUtils.getViewId(activity, "rb_privacy_agree"));
        privacyText = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "tv_privacy_agree"));
        helpButton = (ImageView) view.findViewById(ResourceUtils.getViewId(activity, "login_help"));
        // The clear icon starts hidden. The phone watcher and focus listener show it only while
        // the phone field has focus and contains text.
        clearButton.setVisibility(View.INVISIBLE);
        // Recorded every time the view is built, so recreating the page logs start_login again.
        StatManager.getInstance(getActivity()).trackEvent("start_login");
        return view;
    }

    @Override
    protected void onInitView(final Activity activity, View view) {
        /** 手机号输入框操作处理 */
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // change clear button
                if (phoneInput.isFocused() && editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // change get code
                String inputNum = phoneInput.getText().toString().trim();
                // The length test uses the raw editable, while the digit test uses the trimmed
                // text. Eleven digits enables the send-code layout. Eleven characters containing a
                // non-digit shows an error toast and leaves the control as it was. Any other
                // length greys out the label, resets its text and disables the layout.
                if (editable.length() == 11) {
                    if (NumericCodeValidator.isNumericCode(inputNum)) {
                        getCodeText.setTextColor(Color.rgb(0x33, 0x88, 0xff));
                        getCodeLayout.setEnabled(true);
                    } else {
                        Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    getCodeText.setTextColor(Color.rgb(0xbf, 0xbf, 0xbf));
                    getCodeText.setText("获取验证码");
                    getCodeLayout.setEnabled(false);
                }
            }
        });
        // Applies the same visibility rule as the text watcher, so the clear icon also hides when
        // focus moves to the code field.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // change clear button
                if (hasFocus && phoneInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Returning true consumes the IME action after hiding the keyboard, so the default action
        // handling does not also run.
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // hidden keyboard
                getViewControllerManager().hideKeyboard();
                return true;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear input content
                phoneInput.setText("");
            }
        });
        // The number is checked again at click time before anything is sent.
        getCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputNum = phoneInput.getText().toString().trim();
                if (inputNum.length() == 11 && NumericCodeValidator.isNumericCode(inputNum)) {
                    // do send sms code
                    new CountDownButtonTimer(getCodeText, getCodeLayout, 60000L, 1000L).start();
                    sendSmsCode(activity, inputNum);
                }
            }
        });
        /** 验证码输入框操作处理 */
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // change login button is enable;
                if (codeInput.isFocused() && editable.length() == 4) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideKeyboard();
                return true;
            }
        });
        // restore privacy state
        restorePrivacyState();
        // did privacy select
        privacyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state is what the login click reads. Checked and selected are
                // always set together so the visible tick matches it.
                if (!privacyCheck.isSelected()) {
                    privacyCheck.setChecked(true);
                    privacyCheck.setSelected(true);
                } else {
                    privacyCheck.setChecked(false);
                    privacyCheck.setSelected(false);
                }
            }
        });
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyDialog();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginHelper.getInstance().showLoginHelp(getActivity());
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored into the fields instead of locals so a later captcha retry sends the same
                // values.
                phone = phoneInput.getText().toString().trim();
                code = codeInput.getText().toString().trim();
                // Checks run in this order: empty fields, then the privacy selection, then whether
                // a code was successfully sent. Only the first failing check shows its toast.
                if (phone.length() == 0 || code.length() == 0) {
                    Toast.makeText(activity, "输入栏不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean isPrivacyCheck = privacyCheck.isSelected();
                if (!isPrivacyCheck) {
                    Toast.makeText(activity, "请阅读并勾选用户协议及隐私政策", Toast.LENGTH_SHORT).show();
                } else {
                    if ("0".equals(sendStatus)) {
                        checkAndLogin(phone, code);
                    } else {
                        Toast.makeText(activity, "未获取验证码", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to username/password login without keeping this page on the back stack.
                UsernamePasswordLoginController controller = new UsernamePasswordLoginController(getViewControllerManager());
                showNextWithoutStackFromController(controller, null);
            }
        });
    }

    @Override
    protected void onResume(boolean isFirstEnter, Bundle params) {
        // The orientation handler runs only on the first entry, not when the page resumes later.
        if (isFirstEnter) {
            onScreenOrientationChanged();
        }
    }

    /**
     * The click event is tracked before validation, so it is counted even when a field is empty.
     * These emptiness checks use string resources for their messages, separate from the click
     * handler's toasts.
     */
    private void checkAndLogin(String phone, String code) {
        Context context = getContext();
        StatManager.getInstance(context).trackEvent("login_phone_verify_click");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showResource(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showResource(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }
        login(0);
    }

    /**
     * Both outcomes resend the stored phone and code. The only difference is the fourth argument:
     * 1 after a passed captcha and 2 after a failed one.
     */
    private CaptchaDialog.CaptchaListener captchaCallback = new CaptchaDialog.CaptchaListener() {
        @Override
        public void onSuccess() {
            String body = buildLoginBody(phone, code);
            AccountHelper.loginWithPasswordType(getContext(), "tel", body, 1, loginCallback);
        }

        @Override
        public void onFailure() {
            String body = buildLoginBody(phone, code);
            AccountHelper.loginWithPasswordType(getContext(), "tel", body, 2, loginCallback);
        }
    };

    /**
     * Always hides the loading indicator first, then branches on the result code.
     * reportPhoneVerify at the end runs for every code, including success.
     */
    private Callback<Object> loginCallback = new Callback<Object>() {
        @Override
        public void onResult(int code, String message, Object data) {
            BaseController controller = self;
            controller.loadStatusHide();
            if (code == 0) {
                StatManager.getInstance(self.getActivity()).trackEvent("login_success");
                StatManager.getInstance(self.getActivity()).trackEvent("login_phone_verify_suc");
                self.setFinishActivityCallbackResult(0,
                        self.getContext().getString(ResourceUtils.getStringId(self.getContext(), "bdp_passport_login")), null);
                // Saving isfirst as false is what makes restorePrivacyState pre-select the privacy
                // box next time. Each edit().commit() is a separate synchronous write.
                SharedPreferences preferences = getActivity().getSharedPreferences("login_isfirst_PrivacyAgree", Context.MODE_PRIVATE);
                preferences.edit().putBoolean("isfirst", false).commit();
                preferences.edit().putString("login_type", "phone").commit();
            } else if (code == 80001) {
                ToastUtils.show(self.getContext(), message);
                // Clears only the code field and keeps the phone, so the user can type a new code.
                codeInput.setText("");
            } else if (code == 95) {
                // The forbidden-account dialog is shown with an empty completion callback, so
                // nothing follows when it closes.
                AccountForbiddenHelper.showDialog(self.getActivity(), message, new AccountCallback() {
                    @Override
                    public void onDone() { }
                });
            } else if (code == 80031) {
                ToastUtils.show(self.getContext(), message);
                if (data instanceof JSONObject) {
                    try {
                        JSONObject obj = (JSONObject) data;
                        CaptchaDialog dialog = new CaptchaDialog(getActivity());
                        // If riskLevel is missing or not numeric, parseInt throws. The catch only
                        // prints the stack trace, so no dialog appears.
                        int type = Integer.parseInt(JsonUtils.getString(obj, "riskLevel"));
                        dialog.captchaToken = JsonUtils.getString(obj, "riskVerifyimg");
                        dialog.listener = captchaCallback;
                        // The captcha opens only when a token is present and the risk level is 2.
                        // Any other level shows just the toast above.
                        if (dialog.captchaToken != null && type == 2) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.show(self.getContext(), message);
            }
            ResultDispatcher.getInstance().reportPhoneVerify(self.getActivity(), data, code);
        }
    };

    /**
     * Shows the loading indicator that loginCallback later hides. The request goes through
     * loginWithPassword, while captcha retries use loginWithPasswordType.
     */
    public void login(int mode) {
        BaseController controller = self;
        controller.loadStatusShow(ResourceUtils.getStringId(controller.getContext(), "bdp_dialog_loading_login"));
        String body = buildLoginBody(phone, code);
        AccountHelper.loginWithPassword(self.getContext(), "tel", body, loginCallback);
    }

    /**
     * On a non-zero code the message is toasted and sendStatus keeps its previous value. On
     * success code is 0, so sendStatus becomes "0" and the send event is tracked.
     */
    private void sendSmsCode(final Context context, String inputNum) {
        AccountHelper.verifyUserInfo(context, inputNum, "2", new Callback<Void>() {
            @Override
            public void onResult(int code, String message, Void data) {
                // Logs every send result, including failures, under the UniSDK tag.
                Logger.log("UniSDK", code + "+" + message + "+" + data);
                if (code != 0) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }
                sendStatus = String.valueOf(code);
                StatManager.getInstance(context).trackEvent("login_phone_verify_send");
            }
        });
    }

    /**
     * The values are placed between quotes as they are given. For example, phone 12345678901 and
     * code 1234 give {"mobileNo":"12345678901","code":"1234","cc":"+86"}, with the country code
     * always fixed at +86.
     */
    String buildLoginBody(String phone, String code) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        json.append("\"")
                .append("mobileNo")
                .append("\":")
                .append("\"")
                .append(phone)
                .append("\"")
                .append(",");
        json.append("\"")
                .append("code")
                .append("\":")
                .append("\"")
                .append(code)
                .append("\"")
                .append(",");
        json.append("\"").append("cc").append("\":").append("\"+86").append("\"");
        json.append("}");
        return json.toString();
    }

    /**
     * isfirst defaults to true, so the checkbox stays unselected until a successful login has
     * saved false under this preference name.
     */
    public void restorePrivacyState() {
        SharedPreferences preferences = getActivity().getSharedPreferences("login_isfirst_PrivacyAgree", Context.MODE_PRIVATE);
        boolean isFirst = preferences.getBoolean("isfirst", true);
        if (!isFirst) {
            privacyCheck.setChecked(true);
            privacyCheck.setSelected(true);
        }
    }

    /**
     * The dialog is created with no content and shown first. Its window then gets the custom
     * layout, which is why the window is null-checked after show.
     */
    private void showPrivacyDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            View dialogView = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(), "bdp_view_privacy_agree"), null);
            window.setContentView(dialogView);
            ImageView closeBtn = (ImageView) dialogView.findViewById(ResourceUtils.getViewId(getActivity(), "dialog_close_privacy_agree"));
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel is used rather than dismiss, so any cancel listener on the dialog
                    // would also run.
                    dialog.cancel();
                }
            });
            WebView webView = (WebView) dialogView.findViewById(ResourceUtils.getViewId(getActivity(), "webview"));
            // The privacy text is loaded from a bundled HTML asset at a fixed 100 percent scale,
            // with overscroll effects turned off.
            webView.loadUrl("file:///android_asset/bd_privacy.html");
            webView.setInitialScale(100);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
