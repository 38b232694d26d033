/*
 * Runs a username and password login screen: it checks that both fields are filled and the privacy
 * box is ticked, encodes the password, sends a JSON login request through AccountHelper and
 * handles the reply in loginCallback. Saved accounts live in the "username_password_login"
 * preference file as key pairs "sp_usernameN" and "sp_pwdN", numbered from 0. The account count is
 * taken as half the file's entry count. loadSavedAccounts reads the pairs into two parallel lists
 * from the highest index down, so the dropdown shows the last-written account first, and list
 * positions in select and delete messages follow that reversed order. onCreateView must run before
 * onInitView, because onInitView and every callback use the views and the controller reference
 * that onCreateView sets.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.AccountCallback;
import com.baidu.game.publish.base.account.AccountForbiddenHelper;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.union.ResultDispatcher;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.ConfirmDialog;
import com.baidu.game.publish.base.widget.swipecaptchaview.CaptchaDialog;
import com.baidu.game.publish.helper.LoginHelper;
import com.baidu.game.publish.helper.PasswordVisibilityHelper;
import com.baidu.game.publish.username.UsernameAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户名密码登录页
 */
public class UsernamePasswordLoginController extends BaseController {
    /**
     * When false, onBackPressed consumes the back press by returning true and never calls the base
     * handling.
     */
    public boolean backEnabled = true;
    private EditText usernameInput;
    private SharedPreferences preferences;
    /**
     * Snapshot of every entry in the account preference file; size() / 2 is used as the account
     * count, so it is re-read after writes wherever a current count is needed.
     */
    private Map<String, String> savedAccounts;
    /**
     * 已保存的用户名
     */
    private ArrayList<String> savedUsernames = new ArrayList<>();
    /**
     * Parallel to savedUsernames: the same position holds the password saved with that username.
     */
    private ArrayList<String> savedPasswords = new ArrayList<>();
    /**
     * Rebuilt by createUsernameOptions on every dropdown click and set to null by
     * hideUsernameOptions.
     */
    private PopupWindow optionsPopup;
    private ListView optionsList;
    private UsernameAdapter usernameAdapter;
    private ImageView usernameDropdownIcon;
    private LinearLayout dropdownLayout;
    private EditText passwordInput;
    private ImageView passwordToggle;
    /**
     * Visibility state handed to PasswordVisibilityHelper, which returns the new state.
     */
    private boolean passwordVisible;
    private Button loginButton;
    private View registerView;
    private View titleView;
    private CheckBox privacyCheckBox;
    private TextView privacyText;
    private ImageView helpIcon;
    private TextView forgetPasswordText;

    /**
     * Set by the login button; the captcha listener reuses this value and encryptedPassword to
     * resend the same request.
     */
    private String currentUsername;
    private String encryptedPassword;

    /**
     * Self reference assigned in onCreateView; the callbacks below read it, so it is null before
     * the view is created.
     */
    private UsernamePasswordLoginController controller;
    private Handler messageHandler;
    /**
     * Stays 0 until the first saveAccount call, which sets it from the stored pair count; after
     * that it is only recomputed while it is still 0.
     */
    private int accountCount;


    /**
     * Handles every login reply: it first hides the loading state, then branches on the result
     * code, and for all codes finally passes the data and code to ResultDispatcher.reportLogin.
     */
    private Callback loginCallback = new Callback<Object>() {
        @Override
        public void onResult(int result, String msg, Object data) {
            controller.loadStatusHide();
            if (result == 0) {
                StatManager.getInstance(controller.getActivity()).trackEvent("login_success");
                StatManager.getInstance(controller.getActivity())
                    .trackEvent("login_username_suc");
                // Result 0 sets the finishing result for the activity, with the localized login
                // string as its message.
                controller.setFinishActivityCallbackResult(0, controller.getContext()
                    .getString(ResourceUtils.getStringId(controller.getContext(),
                        "bdp_passport_login")), null);
                // saveAccount reads the input fields rather than currentUsername, so it stores
                // whatever the fields hold when the reply arrives.
                saveAccount();
                // Marks the privacy agreement as accepted; restorePrivacyState reads this
                // "isfirst" flag to pre-tick the box on later visits.
                SharedPreferences sp = getActivity()
                    .getSharedPreferences("login_isfirst_PrivacyAgree", Context.MODE_PRIVATE);
                sp.edit().putBoolean("isfirst", false).commit();
                sp.edit().putString("login_type", "account").commit();
            } else if (result == 80001) {
                // For 80001 the message is shown and the password field is cleared, while the
                // username is kept.
                ToastUtils.show(controller.getContext(), msg);
                passwordInput.setText("");
            } else if (result == 95) {
                // For 95 a dialog is shown through AccountForbiddenHelper; its onDone does
                // nothing, so the screen stays as it is.
                AccountForbiddenHelper
                    .showDialog(controller.getActivity(), msg, new AccountCallback() {
                        @Override
                        public void onDone() {

                        }
                    });
            } else if (result == 80031) {
                // For 80031 the message is shown, and a captcha dialog opens only when data is a
                // JSONObject, riskVerifyimg is non-null and riskLevel parses to 2. A riskLevel
                // that is not an integer throws in parseInt, the catch prints it, and no dialog
                // appears.
                ToastUtils.show(controller.getContext(), msg);
                if (data instanceof JSONObject) {
                    try {
                        CaptchaDialog captchaDialog = new CaptchaDialog(getActivity());
                        JSONObject tmp = (JSONObject) data;
                        int mLevel = Integer.parseInt(JsonUtils.getString(tmp, "riskLevel"));
                        captchaDialog.captchaToken = JsonUtils.getString(tmp, "riskVerifyimg");
                        captchaDialog.listener = captchaListener;
                        if (captchaDialog.captchaToken != null && mLevel == 2) {
                            captchaDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.show(controller.getContext(), msg);
            }

            // Runs after every branch above, success included.
            ResultDispatcher.getInstance().reportLogin(data, result);
        }
    };

    /**
     * Both outcomes resend the same username and encoded password through loginWithPasswordType,
     * passing 1 after a passed captcha and 2 after a failed one. They share loginCallback, so
     * another 80031 reply can open another captcha.
     */
    private CaptchaDialog.CaptchaListener captchaListener = new CaptchaDialog.CaptchaListener() {
        @Override
        public void onSuccess() {
            String loginJSON = buildLoginJson(currentUsername, encryptedPassword);
            AccountHelper.loginWithPasswordType(controller.getContext(), "username",
                loginJSON, 1, loginCallback);
        }

        @Override
        public void onFailure() {
            String loginJSON = buildLoginJson(currentUsername, encryptedPassword);
            AccountHelper.loginWithPasswordType(controller.getContext(), "username",
                loginJSON, 2, loginCallback);
        }
    };

    public UsernamePasswordLoginController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }


    @Override
    public boolean onBackPressed() {
        if (backEnabled) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }

    /**
     * Inflates the layout, looks up each view by resource name through ResourceUtils and records
     * the "start_login" event.
     */
    @Override
    protected View onCreateView(Activity context) {
        controller = this;
        View root =
            LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context,
                "bdp_view_username_password_login"), null);
        usernameInput =
            (EditText) root.findViewById(ResourceUtils.getId(context, "login_username"));
        passwordInput =
            (EditText) root.findViewById(ResourceUtils.getId(context, "login_password"));
        passwordToggle =
            (ImageView) root.findViewById(ResourceUtils.getId(context, "iv_eye"));
        registerView = root.findViewById(ResourceUtils.getId(context, "btn_register"));
        loginButton = (Button) root.findViewById(ResourceUtils.getId(context, "btn_login"));
        titleView = root.findViewById(ResourceUtils.getId(context, "title"));
        privacyCheckBox = (CheckBox) root.findViewById(ResourceUtils.getId(context,
            "rb_privacy_agree"));
        privacyText = (TextView) root.findViewById(ResourceUtils.getId(context,
            "tv_privacy_agree"));
        usernameDropdownIcon =
            (ImageView) root.findViewById(ResourceUtils.getId(context, "login_username_down"));
        dropdownLayout =
            (LinearLayout) root.findViewById(ResourceUtils.getId(context,
                "username_down_option"));
        helpIcon = (ImageView) root.findViewById(ResourceUtils.getId(context, "login_help"));
        forgetPasswordText = (TextView) root.findViewById(ResourceUtils.getId(context,
            "tv_forget_password"));
        StatManager.getInstance(getActivity()).trackEvent("start_login");
        return root;
    }

    /**
     * Wires every listener and loads the saved accounts. Privacy state is restored first, so a
     * returning user sees the box already ticked.
     */
    @Override
    protected void onInitView(final Activity context, View view) {
        restorePrivacyState();
        privacyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox keeps checked and selected in step, because the login button tests
                // isSelected rather than isChecked.
                if (!privacyCheckBox.isSelected()) {
                    privacyCheckBox.setChecked(true);
                    privacyCheckBox.setSelected(true);
                } else {
                    privacyCheckBox.setChecked(false);
                    privacyCheckBox.setSelected(false);
                }
            }
        });
        //为tv加下划线
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyAgreement();
            }
        });
        // Account pairs come from this file, which is separate from the privacy-agreement file.
        preferences = context.getSharedPreferences("username_password_login", Context.MODE_PRIVATE);
        loadSavedAccounts();
        // The dropdown icon is hidden while no account is saved.
        if (savedUsernames.size() == 0) {
            usernameDropdownIcon.setVisibility(View.INVISIBLE);
        } else {
            usernameDropdownIcon.setVisibility(View.VISIBLE);
        }


        usernameDropdownIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on every click so it reflects the stored accounts.
                // createUsernameOptions always leaves a popup, so with no accounts the popup is
                // dismissed instead of shown.
                createUsernameOptions();
                if (savedUsernames.size() <= 0 && optionsPopup != null) {
                    hideUsernameOptions();
                } else {
                    showUsernameOptions();
                }

            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.getInstance().showLoginHelp(getActivity());
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is trimmed, the literal suffix "bdgame" is added, and the bytes are
                // Base64 encoded; for "abc" the encoded input is the bytes of "abcbdgame". This
                // happens before validation, so the fields hold values even when the checks below
                // reject the click.
                currentUsername = usernameInput.getText().toString().trim();
                encryptedPassword = passwordInput.getText().toString().trim() + "bdgame";
                byte[] bytes = encryptedPassword.getBytes();
                encryptedPassword = Base64Utils.encode(bytes, true);
                // The raw field is tested rather than encryptedPassword, because the encoded value
                // always carries the suffix and is never empty.
                if (currentUsername.length() == 0 || passwordInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(context,  "输入栏不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if(!privacyCheckBox.isSelected()){
                        Toast.makeText(context,  "请阅读并勾选用户协议及隐私政策", Toast.LENGTH_SHORT).show();
                    }else {
                        doLogin(currentUsername, encryptedPassword);
                    }
                }

            }
        });




        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the phone login page with argument "0" without stacking this page,
                // unlike register and forget password, which are pushed on top.
                PhoneLoginPage phoneLoginPage = new PhoneLoginPage(getViewControllerManager(), "0");
                showNextWithoutStackFromController(phoneLoginPage, null);
            }
        });


        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsernameRegisterController usernameRegisterController = new UsernameRegisterController(getViewControllerManager());
                showNextFromController(usernameRegisterController, null);
            }
        });

        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordController forgetPasswordController = new ForgetPasswordController(getViewControllerManager());
                showNextFromController(forgetPasswordController, null);

            }
        });


        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper switches how passwordInput shows its text and updates the eye icon;
                // the state it returns is kept for the next toggle.
                passwordVisible = PasswordVisibilityHelper.getInstance().toggleVisibility(context, passwordToggle, passwordVisible, passwordInput);
            }
        });
    }


    @Override
    protected void onResume(boolean isFirstOnResume, Bundle args) {
        // Only the first resume triggers onScreenOrientationChanged.
        if (isFirstOnResume) {
            onScreenOrientationChanged();
        }
    }

    /**
     * Rebuilds both lists from the highest key index down. With 4 entries the loop runs i = 1 then
     * 0, giving [sp_username1, sp_username0]. A missing key reads as "". Entries that are not
     * account pairs would still be counted by size() / 2.
     */
    private void loadSavedAccounts() {
        savedAccounts = (Map<String, String>) preferences.getAll();
        savedUsernames.clear();
        savedPasswords.clear();
        for (int i = savedAccounts.size() / 2 - 1; i >= 0; i--) {
            String username = preferences.getString("sp_username" + i, "");
            String password = preferences.getString("sp_pwd" + i, "");
            savedUsernames.add(username);
            savedPasswords.add(password);
        }
    }


    /**
     * Builds a new popup listing savedUsernames, with its own Handler through which
     * UsernameAdapter reports picks and deletions. Width is the dropdown row plus 8. Height is
     * capped at two input-field heights; one account gives one height plus 20, and none gives 20.
     */
    private void createUsernameOptions() {
        loadSavedAccounts();
        messageHandler = new Handler(new OptionsMessageCallback());
        View popupView =
            LayoutInflater.from(getActivity())
                .inflate(ResourceUtils.getLayoutId(getActivity(), "bdp_view_username_options"),
                    null, false);
        popupView.setPadding(1, 1, 4, 0);
        optionsList =
            (ListView) popupView.findViewById(ResourceUtils.getId(getActivity(),
                "listView"));
        usernameAdapter = new UsernameAdapter(getActivity(), messageHandler, savedUsernames);
        optionsList.setAdapter(usernameAdapter);
        optionsPopup = new PopupWindow(popupView);
        optionsPopup.setWidth(dropdownLayout.getWidth() + 8);
        if (savedUsernames.size() >= 2) {
            optionsPopup.setHeight(usernameInput.getHeight() * 2);
            usernameAdapter.notifyDataSetChanged();
        } else {
            optionsPopup.setHeight(usernameInput.getHeight() * savedUsernames.size() + 20);
            usernameAdapter.notifyDataSetChanged();
        }
        optionsPopup.setFocusable(true);
        optionsPopup.setOutsideTouchable(true);
        optionsPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Message 1 fills both fields from the parallel lists at selIndex, closes the popup and moves
     * that account to the top of the list. Message 2 asks before deleting at delIndex. Returning
     * false lets the Handler's own handleMessage run too.
     */
    private class OptionsMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    int selIndex = bundle.getInt("selIndex");
                    usernameInput.setText(savedUsernames.get(selIndex));
                    passwordInput.setText(savedPasswords.get(selIndex));
                    hideUsernameOptions();
                    selectAccount(selIndex);
                    break;
                case 2:
                    int delIndex = bundle.getInt("delIndex");
                    confirmDeleteAccount(delIndex);
                    break;
            }
            return false;
        }
    }

    /**
     * Stores the account just logged in. With no saved pairs it writes at index accountCount.
     * Otherwise it scans the keys from the highest index down for the same username: a match is
     * rewritten through rememberAccount, and no match is appended at the next free index.
     */
    private void saveAccount() {
        if (accountCount == 0) {
            accountCount = savedAccounts.size() / 2;
        }
        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Example: with pairs 0:a and 1:b, logging in as b matches at index 1 and moves b to the
        // top with the new password. Logging in as c matches nothing and writes sp_username2 and
        // sp_pwd2.
        if (accountCount > 0) {
            String sw = "";           //用于返回存储的值
            String indexNumber = "";  //用于标识当前用户名的下标
            String index = "";
            String mima = "";
            for (int i = savedAccounts.size() / 2; i >= 1; i--) {   //检查当前要存储的用户名xml是否已存在
                index = preferences.getString("sp_username" + (i - 1), "");
                mima = preferences.getString("sp_pwd" + (i - 1), "");
                if (!username.equals(index)) {
                    sw = "true";
                    continue;
                } else {
                    sw = "false";
                    indexNumber = String.valueOf(i - 1);
                    // An empty password field keeps the stored password instead of overwriting it.
                    if (!TextUtils.isEmpty(password)) {
                        mima = password;
                    }
                    break;
                }
            }
            if ("true".equals(sw)) {
                // The map is re-read so the append index size() / 2 counts every pair now stored.
                savedAccounts = (Map<String, String>) preferences.getAll();
                preferences.edit()
                    .putString("sp_username" + savedAccounts.size() / 2, username)
                    .putString("sp_pwd" + savedAccounts.size() / 2, password).apply();
            }
            // indexNumber is set only on a match; index and mima then hold the matched username
            // and the password to keep.
            if (!"".equals(indexNumber)) {
                rememberAccount(index, mima);
            }
        } else {
            // This branch runs only when accountCount is 0, so the first account goes to index 0.
            preferences.edit().putString("sp_username" + (accountCount), username)
                .putString("sp_pwd" + (accountCount), password).apply();
        }
    }


    private void showPrivacyAgreement() {
        // The dialog is shown before its window content is replaced by the custom layout, so the
        // builder's default layout is swapped for the privacy view.
        final AlertDialog privacy =  new AlertDialog.Builder(getActivity()).create();
        privacy.show();
        Window window = privacy.getWindow();
        if (window != null) {
            View privacyView = LayoutInflater.from(getActivity()).inflate(
                ResourceUtils.getLayoutId(getActivity(), "bdp_view_privacy_agree"), null);
            window.setContentView(privacyView);
            ImageView closeDialog = privacyView.findViewById(
                ResourceUtils.getId(getActivity(), "dialog_close_privacy_agree"));
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privacy.cancel();
                }
            });
            WebView webView = privacyView.findViewById(ResourceUtils.getId(getActivity(), "webview"));
            // Loads the agreement page from the app's bundled assets rather than over the network.
            webView.loadUrl("file:///android_asset/bd_privacy.html");
            webView.setInitialScale(100);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

    }

    /**
     * Moves an account to the end of the key sequence, which puts it first in the reversed
     * dropdown. All other pairs are rewritten in order from index 0, then the given pair is
     * written after them. Example: 0:a, 1:b, 2:c with b gives 0:a, 1:c, 2:b. A username not yet
     * stored adds one pair.
     */
    private void rememberAccount(String username, String password) { //实现将点击过的用户名保存在最前面显示
        savedAccounts = (Map<String, String>) preferences.getAll();
        ArrayList<String> usernameStrings = new ArrayList<>();
        ArrayList<String> passwordStrings = new ArrayList<>();
        String name = "";
        String password1 = "";
        for (int i = 0; i <= savedAccounts.size() / 2 - 1; i++) {
            name = preferences.getString("sp_username" + i, "");
            password1 = preferences.getString("sp_pwd" + i, "");
            if (!username.equals(name)) {
                usernameStrings.add(name);
                passwordStrings.add(password1);
            }
        }
        for (int i = 0; i < usernameStrings.size(); i++) {
            preferences.edit().putString("sp_username" + i, usernameStrings.get(i))
                .putString("sp_pwd" + i, passwordStrings.get(i)).apply();
        }
        preferences.edit()
            .putString("sp_username" + usernameStrings.size(), username)
            .putString("sp_pwd" + usernameStrings.size(), password).apply();
    }


    /**
     * Records the click, shows a toast and returns on an empty username or password, and otherwise
     * shows the loading state and sends the request. The JSON is built from the currentUsername
     * and encryptedPassword fields, which the login button sets to the same values it passes here.
     */
    private void doLogin(final String username, final String pwd) {
        Context context = getContext();
        StatManager.getInstance(context).trackEvent("login_username_click");

        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(context,
                ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(context,
                ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        controller.loadStatusShow(ResourceUtils.getStringId(controller.getContext(),
            "bdp_dialog_loading_login"));
        String loginJSON = buildLoginJson(currentUsername, encryptedPassword);
        AccountHelper.loginWithPassword(controller.getContext(), "username", loginJSON,
            loginCallback);
    }

    /**
     * Builds the request body with registerType 0. If building the JSON throws, the stack trace is
     * printed and an empty string is returned.
     */
    String buildLoginJson(String username, String encryptedPassword) {
        try {
            JSONObject object = new JSONObject();
            object.put("username", username);
            object.put("password", encryptedPassword);
            object.put("registerType", 0);
            return object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Moves the chosen account to the top with its stored password.
     */
    private void selectAccount(int index) {
        saveAccountAt(index, null);
    }

    /**
     * A null password keeps the one saved at that list position.
     */
    private void saveAccountAt(int index, String password) {
        String un = savedUsernames.get(index);
        String pwd = password == null ? savedPasswords.get(index) : password;
        rememberAccount(un, pwd);
    }

    /**
     * List position i is reversed against the keys, so it maps to key index n - 1 - i, where n is
     * the pair count before removal. The pairs above it are shifted down one place, and any pair
     * left with an empty username is then removed. Example: n = 3 and i = 2 removes key 0, copies
     * 1 to 0 and 2 to 1, writes "" at 2 from the missing key 3, and then drops key 2.
     */
    private void removeAccount(int i) {
        preferences.edit()
            .remove("sp_username" + (savedAccounts.size() / 2 - 1 - i))
            .remove("sp_pwd" + (savedAccounts.size() / 2 - 1 - i)).apply();
        // The loop bounds come from the savedAccounts snapshot taken before this removal.
        for (int a = savedAccounts.size() / 2 - 1 - i; a < savedAccounts.size() / 2; a++) {
            String username = preferences.getString("sp_username" + (a + 1), "");
            String pwd = preferences.getString("sp_pwd" + (a + 1), "");
            preferences.edit().putString("sp_username" + a, username)
                .putString("sp_pwd" + a, pwd).apply();
        }
        for (int a = 0; a < savedAccounts.size() / 2; a++) {
            String username = preferences.getString("sp_username" + a, "");
            if ("".equals(username)) {
                preferences.edit()
                    .remove("sp_username" + a)
                    .remove("sp_pwd" + a).apply();
            }
        }
        // The map is refreshed so the icon and later counts see the reduced set.
        savedAccounts = (Map<String, String>) preferences.getAll();
        if (savedAccounts.size() / 2 == 0) {
            usernameDropdownIcon.setVisibility(View.INVISIBLE);
        } else {
            usernameDropdownIcon.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Expects optionsPopup to be built; the list drops down from dropdownLayout.
     */
    public void showUsernameOptions() {
        optionsPopup.showAsDropDown(dropdownLayout, 0, 0);
    }

    /**
     * Asks before deleting. On confirm it removes the pair at the list position, refreshes the
     * popup and adapter, and closes both the dialog and the popup; cancel only closes the dialog.
     */
    private void confirmDeleteAccount(final int index) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("确认删除此条账号信息？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAccount(index);
                optionsPopup.update();
                usernameAdapter.notifyDataSetChanged();
                dialog.dismiss();
                hideUsernameOptions();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Sets the popup to null after dismissing it, so the next dropdown click builds a new one.
     */
    public void hideUsernameOptions() {
        optionsPopup.dismiss();
        optionsPopup = null;
    }

    /**
     * 恢复协议是否同意选中状态
     */
    public void restorePrivacyState() {
        // "isfirst" defaults to true and is set false after a successful login. Only then is the
        // box pre-ticked; otherwise it keeps its layout default.
        SharedPreferences sharedPreferences = getActivity().
            getSharedPreferences("login_isfirst_PrivacyAgree", Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isfirst", true);
        if (!isFirst) {
            privacyCheckBox.setChecked(true);
            privacyCheckBox.setSelected(true);
        }
    }

}
