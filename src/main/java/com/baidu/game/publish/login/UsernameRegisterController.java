/*
 * Registers a new account by username and password. onCreateView pre-fills a random 15-character
 * username and a random 9-character password. onInitView restores the privacy consent state, hides
 * the keyboard on taps outside text fields and checks the input when the register button is
 * pressed. register() then sends a JSON body through AccountHelper.loginWithPassword. A single
 * loginCallback handles the first request and any captcha retry. On success it shows the
 * credentials dialog and saves the account. On risk code 80031 it opens a CaptchaDialog whose
 * listener sends the request again. The button handler sets registerUsername and encryptedPassword
 * before those calls, and every request reads them from there.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountCallback;
import com.baidu.game.publish.base.account.AccountForbiddenHelper;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.union.ResultDispatcher;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.utils.ImageUtils;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.swipecaptchaview.CaptchaDialog;
import com.baidu.game.publish.widget.RegisterSuccessDialog;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 账号密码注册
 *
 */
public class UsernameRegisterController extends BaseController {
    /**
     * Set to this in onCreateView so the anonymous callbacks can reach the controller. It is null
     * before the view is created.
     */
    private UsernameRegisterController self;

    /**
     * The trimmed password with "bdgame" appended, then Base64-encoded. It is rebuilt on each
     * button press and reused unchanged by the captcha retries.
     */
    private String encryptedPassword;
    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView closeImage;
    private ImageView closeImage2;
    private Button loginButton;
    private CheckBox rememberCheckBox;
    private CheckBox privacyCheckBox;
    private TextView privacyText;
    private View dialogCloseView;
    /**
     * Cached number of saved accounts, worked out in saveAccountInfo as half the entries in the
     * preference file, because each account uses two keys.
     */
    private int savedAccountCount;

    /**
     * When false, back presses are swallowed: onBackPressed returns true without calling super.
     */
    public boolean backPressEnabled = true;

    public UsernameRegisterController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    public boolean onBackPressed() {
        // Defaults to true so a disabled back press still counts as handled.
        boolean result = true;
        if (backPressEnabled) {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    protected View onCreateView(final Activity activity) {
        self = this;
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_username_password_register"), null);
        usernameInput = (EditText) rootView.findViewById(ResourceUtils.getViewId(activity, "login_username"));
        passwordInput = (EditText) rootView.findViewById(ResourceUtils.getViewId(activity, "login_password"));
        closeImage = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "close"));
        closeImage2 = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "close2"));
        // The username comes from a 62-character letter-and-digit alphabet, and the password
        // generator always yields letters mixed with digits, so the defaults pass the button
        // checks.
        usernameInput.setText(generateRandomString(15));
        passwordInput.setText(generateRandomPassword(9));
        loginButton = (Button) rootView.findViewById(ResourceUtils.getViewId(activity, "btn_login"));
        rememberCheckBox = rootView.findViewById(ResourceUtils.getViewId(activity, "cb_register_save"));
        privacyCheckBox = rootView.findViewById(ResourceUtils.getViewId(activity, "rb_privacy_agree"));
        privacyText = rootView.findViewById(ResourceUtils.getViewId(activity, "tv_privacy_agree"));
        dialogCloseView = rootView.findViewById(ResourceUtils.getViewId(activity, "dialog_close"));
        closeImage.setVisibility(View.INVISIBLE);
        closeImage2.setVisibility(View.INVISIBLE);

        StatManager.getInstance(getActivity()).trackEvent("start_login");
        return rootView;
    }

    @Override
    protected void onInitView(final Activity activity, View rootView) {
        restorePrivacyState();
        // Toggles on isSelected rather than isChecked, and keeps both flags in step, because the
        // register button checks isSelected.
        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!privacyCheckBox.isSelected()){
                    privacyCheckBox.setChecked(true);
                    privacyCheckBox.setSelected(true);
                }else{
                    privacyCheckBox.setChecked(false);
                    privacyCheckBox.setSelected(false);
                }
            }
        });

        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int screenHeight = getActivity().getWindow().getDecorView().getHeight();
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Height hidden below the visible frame. For example, a decor of 1920 with a
                // visible bottom of 1200 gives 720, so the keyboard counts as open and the tap is
                // ignored.
                int keyboardHeight = screenHeight - rect.bottom; //输入法的高度

                // The privacy dialog opens only while the keyboard is closed.
                if (keyboardHeight <=0){
                    showPrivacyDialog();
                }
            }
        });
        // 点击空白处 隐藏键盘
        setupTouchListeners(rootView);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordInput.getText().toString().trim();
                registerUsername = usernameInput.getText().toString().trim();
                // Derived from the field text again instead of from password, which gives the same
                // trimmed value.
                encryptedPassword = Base64Utils.encode((passwordInput.getText().toString().trim() + "bdgame").getBytes(), true);

                // Checks run in this order: both fields non-empty, length 6 to 15, a letter and
                // digit mix through isValidPassword, then consent. Only the first failure is
                // shown. For example, "abcdefg" passes the length check but fails the mix check.
                if (registerUsername.length() == 0 || password.length() == 0) {
                    Toast.makeText(activity, "输入栏不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (password.length() < 6 || password.length() > 15) {
                        Toast.makeText(activity, "密码长度请设置在6-15位", Toast.LENGTH_SHORT).show();
                    } else if (!isValidPassword(password)) {
                        Toast.makeText(activity, "密码请使用数字和字母组合", Toast.LENGTH_SHORT).show();
                    } else if (!privacyCheckBox.isSelected()) {
                        Toast.makeText(activity, "请阅读并勾选用户协议及隐私政策", Toast.LENGTH_SHORT).show();
                    } else {
                        // 注册接口
                        register(registerUsername, encryptedPassword);

                    }
                }
            }
        });

        dialogCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back to the previous controller without passing a bundle.
                showPrevious(null);
            }
        });
    }


    @Override
    protected void onResume(boolean isFirstResume, Bundle savedInstanceState) {
        // Orientation handling runs only on the first resume, not on later returns to this screen.
        if (isFirstResume) {
            onScreenOrientationChanged();
        }
    }

    /**
     * 显示隐私协议弹窗
     */
    private void showPrivacyDialog(){
        // The dialog is shown before its window content is replaced, so getWindow works on a
        // window that already exists.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null){
            View view = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(),"bdp_view_privacy_agree"),null);
            window.setContentView(view);

            ImageView closeDialog = (ImageView)view.findViewById(ResourceUtils.getViewId(getActivity(),"dialog_close_privacy_agree"));
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });

            WebView webView = view.findViewById(ResourceUtils.getViewId(getActivity(),"webview"));
            // The page is a local asset, so showing it needs no network.
            webView.loadUrl("file:///android_asset/bd_privacy.html");
            webView.setInitialScale(100); // 设置 WebView 初始缩放比例
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 禁止WebView 边界阴影效果
        }

    }

    private void register(final String username, String password) {
        final Context context = getContext();
        StatManager.getInstance(context).trackEvent("register_username_click");

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showById(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showById(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }
        // The loading indicator is hidden again as the first step of loginCallback.
        loadStatusShow(ResourceUtils.getStringId(self.getContext(), "bdp_dialog_loading_login"));
        // Built from the fields set by the button handler, which hold the same values passed in as
        // parameters.
        String registerJson = buildRegisterJson(registerUsername, encryptedPassword);
        AccountHelper.loginWithPassword(self.getContext(), "username", registerJson, loginCallback);
    }
    private String registerUsername;
    /**
     * Shared by the first request and both captcha retries, so every attempt ends here. It reports
     * the result to ResultDispatcher whatever the errno.
     */
    private Callback loginCallback = new Callback() {
        @Override
        public void onResult(int errno, String errmsg, Object data) {
            self.loadStatusHide();
            if (errno == 0) {
                StatManager.getInstance(self.getActivity()).trackEvent("login_success");
                StatManager.getInstance(self.getActivity()).trackEvent("register_username_suc");
                RegisterSuccessDialog loginSuccessDialog = new RegisterSuccessDialog(self.getActivity(),
                        registerUsername, passwordInput.getText().toString().trim());
                loginSuccessDialog.setLoginClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        self.setFinishActivityCallbackResult(0, self.getContext().getString(ResourceUtils.getStringId(self.getContext(), "bdp_passport_login")), null);
                    }
                });
                loginSuccessDialog.show();

                // The dialog must be shown before its bitmap is saved. The image is stored under
                // the current epoch milliseconds, for example "1700000000000.jpg", only when the
                // remember box is ticked.
                loginSuccessDialog.setPhotoNoteVisible(rememberCheckBox.isChecked());
                if (rememberCheckBox.isChecked()) {
                    ImageUtils.saveImage(self.getActivity(), loginSuccessDialog.bitmap, System.currentTimeMillis() + ".jpg");
                }
                // Clearing "isfirst" lets restorePrivacyState pre-tick consent the next time. Two
                // separate commits write the flag and the login type.
                saveAccountInfo();
                SharedPreferences preferences = getActivity().getSharedPreferences("login_isfirst_PrivacyAgree", Context.MODE_PRIVATE);
                preferences.edit().putBoolean("isfirst", false).commit(); // 不是首次登录
                preferences.edit().putString("login_type","account").commit(); //登录方式为账号
            } else  if (errno == 80001){
                ToastUtils.show(self.getContext(), errmsg);
                passwordInput.setText("");
            } else if (errno == 95){ // 账号异常
                // The dialog callback is empty, so the screen stays as it is after the dialog
                // closes.
                AccountForbiddenHelper.showDialog(self.getActivity(), errmsg, new AccountCallback() {
                    @Override
                    public void onDone() { }
                });
            } else if(errno == 80031){ // 风控2
                ToastUtils.show(self.getContext(), errmsg);
                // The captcha opens only when data is a JSON object, riskLevel parses to 2 and a
                // riskVerifyimg token is present. A riskLevel that is missing or not a number
                // throws and is only printed.
                if (data instanceof JSONObject) {
                    try {
                        CaptchaDialog captchaDialog = new CaptchaDialog(getActivity());
                        int riskLevel = Integer.parseInt(JsonUtils.getString((JSONObject) data, "riskLevel"));
                        captchaDialog.captchaToken = JsonUtils.getString((JSONObject) data, "riskVerifyimg");
                        captchaDialog.listener = captchaCallback;
                        if (captchaDialog.captchaToken != null && riskLevel == 2) {
                            captchaDialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                ToastUtils.show(self.getContext(), errmsg);
            }
            ResultDispatcher.getInstance().reportRegisterAndLogin(data, errno);
        }
    };

    /**
     * Both outcomes rebuild the same JSON from the fields and resend with verify type 1 after a
     * passed captcha or 2 after a failed one. The result comes back through loginCallback.
     */
    private CaptchaDialog.CaptchaListener captchaCallback = new CaptchaDialog.CaptchaListener() {
        @Override
        public void onSuccess() {
            String registerJson = buildRegisterJson(registerUsername, encryptedPassword);
            AccountHelper.loginWithPasswordType(self.getContext(), "username", registerJson,1, loginCallback);
        }

        @Override
        public void onFailure() {
            String registerJson = buildRegisterJson(registerUsername, encryptedPassword);
            AccountHelper.loginWithPasswordType(self.getContext(), "username", registerJson, 2, loginCallback);
        }
    };


    /**
     * 密码校验
     * @param password 密码
     * @return 是否符合规则
     */
    public static boolean isValidPassword(String password) {
        /**
         * ^ #1开头
         * (?![0-9]+$)  #2后面不全是数字
         * (?![a-zA-Z]+$) #3后面不全是字母
         * [0-9A-Za-z]{6,16} #4由6-16位数字或者字母组成
         * $ #5结尾
         */
        String pwdPattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";

        // The lookaheads reject strings that are only digits or only letters. For example,
        // "123456" fails, "abc123" passes, and "abc_12" fails because the underscore is outside
        // the class.
        return Pattern.matches(pwdPattern, password);
    }

    /**
     * Returns an empty string if building the JSON throws.
     */
    String buildRegisterJson(String username, String password) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("registerType", 1); // 1 账号
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each character is a letter or a digit with even odds. Letters start at code 65 or 97 plus 0
     * to 25, so they fall in A-Z or a-z. A result made only of letters or only of digits fails
     * isValidPassword, and a recursive call draws a fresh password.
     */
    public static String generateRandomPassword(int pwdLen) {
        Random random = new SecureRandom();
        String str = "";
        for (int i = 0; i < pwdLen; i++) {
            String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num"; // 随机决定是字符还是数字

            if ("char".equalsIgnoreCase(charOrNum)) { // 字符串
                // 随机对比大小写
                int choice = random.nextInt(2) % 2 == 0 ? 65 : 97; // 随机输出大/小写字母 65大写字母 == 97 小写字母
                // 随机生产A-Z或者a-z的ASCLL值
                str += (char) (choice + random.nextInt(26));
            } else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
                str += String.valueOf(random.nextInt(10)); // 随机产生0-9的数字
            }
        }
        if (!isValidPassword(str)) { // 校验 密码 有效性
            return generateRandomPassword(9);
        }
        return str;
    }


    /**
     * nextInt(62) gives indexes 0 to 61, one for each character of the alphabet, so each character
     * is picked uniformly.
     */
    public static String generateRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Stores accounts under the key pairs sp_username{i} and sp_pwd{i}. With no saved accounts it
     * writes index 0. Otherwise it scans the stored usernames and appends at index
     * savedAccountCount only if the username is new. For example, 4 entries give 2 accounts:
     * indexes 1 and 0 are checked, and a new name goes to index 2.
     */
    private void saveAccountInfo(){
        SharedPreferences sp = getActivity().getSharedPreferences("username_password_login", Context.MODE_PRIVATE);
        Map map = sp.getAll();
        // Worked out only while the cache is zero. Later calls in the same controller reuse the
        // cached count.
        if (savedAccountCount == 0){
            savedAccountCount = map.size()/2;
        }

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        if (savedAccountCount <=0 ) {
            sp.edit().putString("sp_username" + savedAccountCount, username)
                    .putString("sp_pwd" + savedAccountCount, password)
                    .apply();
        } else {

            // "true" means no stored username matched and "false" means one did. A write happens
            // only for "true".
            String bool ="";
            int count = map.size()/2;
            while (count >= 1) {
                String saveName = sp.getString("sp_username" + (count - 1), "");
                if (username.equals(saveName)) {
                    bool = "false";
                    break;
                }
                bool = "true";
                count--;
            }
            if ("true".equals(bool)){
                sp.edit()
                        .putString("sp_username"+savedAccountCount,username)
                        .putString("sp_pwd"+savedAccountCount,password)
                        .apply();
            }

        }
    }
    /**
     * Walks the view tree recursively and gives every view except EditText a listener. The
     * listener returns false so each view still handles its own touch.
     */
    public void setupTouchListeners(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    int screenHeight = getActivity().getWindow().getDecorView().getHeight();
                    Rect rect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int keyboardHeight = screenHeight - rect.bottom; //输入法的高度

                    if (keyboardHeight>0){
                        // 隐藏键盘
                        getViewControllerManager().hideKeyboard();
                        // 一秒点击失效，避免点的太快
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                privacyText.setEnabled(true);
                            }
                        },1000);
                        // Disables the privacy link for one second after the keyboard is hidden,
                        // so a tap meant to close the keyboard cannot open the privacy dialog. The
                        // handler posted above turns it back on.
                        privacyText.setEnabled(false);
                    }
                    return false;
                }
            });
        }

        // 如果是一个ViewGroup，递归设置其子视图
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupTouchListeners(innerView);
            }
        }
    }

    /**
     * "isfirst" defaults to true. Only a successful registration in loginCallback sets it to
     * false, and after that consent starts ticked.
     */
    public void restorePrivacyState(){
        SharedPreferences preferences = getActivity().getSharedPreferences("login_isfirst_PrivacyAgree", Context.MODE_PRIVATE);
        boolean isfirst = preferences.getBoolean("isfirst", true);
        if (!isfirst){
            privacyCheckBox.setChecked(true);
            privacyCheckBox.setSelected(true);
        }
    }
}
