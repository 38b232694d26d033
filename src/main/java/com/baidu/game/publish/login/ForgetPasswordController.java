/*
 * Runs the first step of password recovery: the user enters an 11-digit phone number, requests an
 * SMS code, then submits the code to sign in by phone. The phone field's watcher enables the code
 * link only for 11 numeric characters. Tapping the link starts a countdown and calls
 * sendVerificationCode, whose success callback sets verificationState to "0". The next button
 * refuses to submit until that state is set. verifyPhoneCode then logs in with the code and, on
 * success, opens ForgetPasswordStepTwo with the returned username and the phone number in a
 * bundle.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.CountDownButtonTimer;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NumericCodeValidator;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.helper.LoginHelper;

public class ForgetPasswordController extends BaseController {
    /**
     * When false, onBackPressed reports the press as handled without calling the base class.
     */
    public boolean allowBack = true;
    private RelativeLayout backLayout;
    private ImageView helpIcon;
    private EditText phoneInput;
    private EditText codeInput;
    private ImageView clearPhoneIcon;
    private TextView verificationText;
    private LinearLayout verificationLayout;
    private Button nextButton;
    private String phoneNumber;
    private String verificationCode;
    /**
     * Empty until a code request succeeds, then "0"; nothing in this class resets it, so after one
     * successful send every later submit passes this gate.
     */
    private String verificationState = "";

    public ForgetPasswordController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    public boolean onBackPressed() {
        return allowBack ? super.onBackPressed() : true;
    }

    @Override
    protected View onCreateView(Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_forget_password"), null);
        backLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getViewId(activity, "rl_back"));
        helpIcon = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "iv_help"));
        phoneInput = (EditText) rootView.findViewById(ResourceUtils.getViewId(activity, "edt_forget_password_phone"));
        codeInput = (EditText) rootView.findViewById(ResourceUtils.getViewId(activity, "edt_forget_password_verification"));
        clearPhoneIcon = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "iv_close"));
        verificationText = (TextView) rootView.findViewById(ResourceUtils.getViewId(activity, "tv_verification_num"));
        verificationLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId(activity, "ll_verification_num"));
        nextButton = (Button) rootView.findViewById(ResourceUtils.getViewId(activity, "btn_next"));
        return rootView;
    }

    @Override
    protected void onInitView(final Activity activity, View rootView) {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the previous controller rather than closing the activity.
                showPrevious(null);
            }
        });
        clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon uses INVISIBLE rather than GONE, so its space in the layout is
                // kept.
                if (s.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                }
                String phoneNum = phoneInput.getText().toString().trim();
                // Tests the raw length but checks the trimmed text. Eleven numeric characters turn
                // the code link blue and clickable, eleven other characters only show a toast, and
                // any other length greys and resets the link.
                if (s.length() == 11) {
                    if (NumericCodeValidator.isNumericCode(phoneNum)) {
                        verificationText.setTextColor(Color.rgb(51, 136, 255));
                        verificationLayout.setClickable(true);
                    } else {
                        Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    verificationText.setTextColor(Color.rgb(191, 191, 191));
                    verificationText.setText("获取验证码");
                    verificationLayout.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        verificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("发送验证码");
                String userPhone = phoneInput.getText().toString().trim();
                // Re-checks the number before acting, then starts the countdown on the link and
                // sends the request without waiting for its result.
                if (userPhone.length() == 11 && NumericCodeValidator.isNumericCode(userPhone)) {
                    new CountDownButtonTimer(verificationText, verificationLayout, 60000L, 1000L).start();
                    sendVerificationCode(activity, userPhone);
                }
            }
        });
        verificationText.setTextColor(Color.rgb(191, 191, 191));
        verificationText.setText("获取验证码");
        // Placed after setOnClickListener, which makes a view clickable; the link starts disabled
        // until the watcher sees a valid number.
        verificationLayout.setClickable(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in fields as well as used here; the checks run empty fields first, then
                // phone format, then whether a code was sent.
                phoneNumber = phoneInput.getText().toString().trim();
                verificationCode = codeInput.getText().toString().trim();
                if (phoneNumber.length() == 0 || verificationCode.length() == 0) {
                    Toast.makeText(activity, "输入栏不能为空", Toast.LENGTH_SHORT).show();
                } else if (phoneNumber.length() != 11 || !NumericCodeValidator.isNumericCode(phoneNumber)) {
                    Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(verificationState)) {
                    verifyPhoneCode(activity, phoneNumber, verificationCode);
                } else {
                    Toast.makeText(activity, "未获取验证码", Toast.LENGTH_LONG).show();
                }
            }
        });
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.getInstance().showLoginHelp(getActivity());
            }
        });
    }

    @Override
    protected void onResume(boolean isLaunchMode, Bundle bundle) {
        if (isLaunchMode) {
            onScreenOrientationChanged();
        }
    }

    private void verifyPhoneCode(final Activity activity, final String phone, String code) {
        AccountHelper.loginByPhoneSmsCode(activity, phone, code, 100, new Callback<String>() {
            @Override
            public void onResult(int resultCode, String errorCode, String data) {
                // Success needs a zero code and non-null data; data becomes the username handed to
                // the next step together with the phone.
                if (resultCode == 0 && data != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("username", data);
                    bundle.putString("phone", phone);
                    showNextFromController(new ForgetPasswordStepTwo(getViewControllerManager()), bundle);
                } else if (resultCode == 31) {
                    LoginHelper.getInstance().showLoginHelp(activity, "该手机号下无绑定帐号");
                } else if (resultCode == 30) {
                    LoginHelper.getInstance().showLoginHelp(activity, "该手机号下无绑定帐号");
                } else if (resultCode == 32) {
                    ToastUtils.showToast(activity, data);
                } else {
                    ToastUtils.showToast(activity, errorCode);
                }
            }
        });
    }

    private void sendVerificationCode(final Context context, String phone) {
        AccountHelper.verifyUserInfo(context, phone, "2", new Callback<Void>() {
            @Override
            public void onResult(int resultCode, String errorCode, Void data) {
                Logger.logWithTag("UniSDK", resultCode + "+" + errorCode + "+" + data);
                // Only success updates verificationState and records the send event; a failure
                // toasts errorCode and leaves the state as it was.
                if (resultCode != 0) {
                    Toast.makeText(context, errorCode, Toast.LENGTH_SHORT).show();
                } else {
                    verificationState = String.valueOf(resultCode);
                    StatManager.getInstance(context).trackEvent("login_phone_verify_send");
                }
            }
        });
    }
}
