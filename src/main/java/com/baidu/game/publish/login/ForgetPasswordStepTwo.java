/*
 * Sets a new password, the second step of a password reset. onResume takes the phone and username
 * from the incoming bundle. Two password fields are watched so that the confirm button turns
 * clickable once both hold at least six characters. On submit the two entries must match and pass
 * isValidPassword; the password then has a fixed suffix appended, is Base64-encoded and is sent
 * through AccountHelper.resetPassword. On success the username is written into the login history
 * in the "username_password_login" preferences, stored as indexed sp_usernameN/sp_pwdN pairs, and
 * the screen goes back.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.BaseController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.helper.LoginHelper;
import com.baidu.game.publish.helper.PasswordVisibilityHelper;

import java.util.regex.Pattern;

/**
 * 忘记密码-设置新密码界面
 */
public class ForgetPasswordStepTwo extends BaseController {

    /**
     * When false, the back key is consumed (true is returned) and the screen stays.
     */
    public boolean backPressEnabled = true;
    private RelativeLayout backLayout;
    private ImageView helpIcon;
    private TextView usernameText;
    private EditText passwordInput;
    private EditText passwordAgainInput;
    private ImageView eyeIcon;
    private ImageView eyeAgainIcon;
    private TextView sureButton;
    /**
     * Holds the current visibility state for each field; toggleVisibility returns the new state,
     * which is written back on every click.
     */
    private boolean passwordVisible = true;
    private boolean passwordAgainVisible = true;
    /**
     * username and phone stay null until onResume receives a non-null bundle; both are passed
     * unchanged to resetPassword.
     */
    private String username;
    private String phone;

    public ForgetPasswordStepTwo(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    public boolean onBackPressed() {
        if (this.backPressEnabled) {
            return super.onBackPressed();
        }
        return true;
    }

    @Override
    protected View onCreateView(Activity context) {
        // All view fields are assigned here, before onInitView attaches listeners to them.
        View rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_view_forget_password_two"), null);
        backLayout = rootView
                .findViewById(ResourceUtils.getId(context, "rl_back"));
        helpIcon = rootView
                .findViewById(ResourceUtils.getId(context, "iv_help"));
        usernameText = rootView
                .findViewById(ResourceUtils.getId(context, "tv_username"));
        passwordInput = rootView.findViewById(ResourceUtils.getId(context, "edt_input_password"));
        // 再次输入密码
        passwordAgainInput = rootView.findViewById(ResourceUtils.getId(context, "edt_input_password_again"));
        // 显示密码按钮
        eyeIcon = rootView.findViewById(ResourceUtils.getId(context, "iv_eye"));
        // 再次显示密码按钮
        eyeAgainIcon = rootView.findViewById(ResourceUtils.getId(context, "iv_eye_again"));
        sureButton = rootView.findViewById(ResourceUtils.getId(context, "tv_sure"));
        return rootView;
    }

    @Override
    protected void onInitView(final Activity context, View rootView) {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the previous step with no data.
                showPrevious(null);
            }
        });

        // 监听输入
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // The button state is recomputed on every edit of either field.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 更新确定按钮状态
                updateSureButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // 监听输入
        passwordAgainInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 更新确定按钮状态
                updateSureButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // 设置密码是否可见
        eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = PasswordVisibilityHelper.getInstance().toggleVisibility(
                        context, eyeIcon, passwordVisible, passwordInput);
            }
        });
        // 第二个密码按钮点击事件
        eyeAgainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordAgainVisible = PasswordVisibilityHelper.getInstance().toggleVisibility(
                        context, eyeAgainIcon, passwordAgainVisible, passwordAgainInput);
            }
        });
        // 确定修改按钮点击事件
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 调用接口
                submitNewPassword(context);
            }
        });
        // This must come after setOnClickListener, because Android makes a view clickable when a
        // click listener is set. The button stays disabled until updateSureButtonState enables it.
        sureButton.setClickable(false);

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shared login help through LoginHelper.
                LoginHelper.getInstance().showLoginHelp(getActivity());
            }
        });
    }

    @Override
    protected void onResume(boolean orientationChanged, Bundle data) {
        // Handles a rotation before the new data is applied.
        if (orientationChanged) {
            onScreenOrientationChanged();
        }
        // A null bundle keeps the username and phone from the previous resume.
        if (data != null) {
            phone = data.getString("phone");
            username = data.getString("username");
            usernameText.setText(username != null ? username : "");
        }
    }

    private boolean isValidPassword(String password) {
        // The password must be 6 to 16 ASCII letters or digits, and the lookaheads reject
        // all-digit and all-letter input. For example, "abc123" passes, while "123456", "abcdef"
        // and "abc_12" fail.
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$";
        return Pattern.matches(regex, password);
    }

    /**
     * 更新确定按钮状态
     */
    private void updateSureButtonState() {

        // Only the length of the untrimmed text is checked here; full validation happens in
        // submitNewPassword. For example, "12345" with "abcdef" keeps the button disabled.
        String a = passwordInput.getText().toString();
        String b = passwordAgainInput.getText().toString();
        if (a.length() < 6 || b.length() < 6) {
            sureButton.setClickable(false);
            sureButton.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "bdp_btn_bg_blue_transparent_new"));
        } else {
            sureButton.setClickable(true);
            sureButton.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "bdp_btn_bg_blue_new"));
        }
    }

    /**
     * 调用修改密码的接口
     *
     * @param context 当前界面
     */
    private void submitNewPassword(final Activity context) {
        //密码长度6到16个字符，数字和字母组合
        String newPassword = passwordInput.getText().toString().trim();
        // Both values are trimmed before comparing, so a trailing space does not cause a mismatch.
        // Only the second value is validated, because at that point it equals the first.
        String newPasswordAgain = passwordAgainInput.getText().toString().trim();
        if (!newPassword.equals(newPasswordAgain)) {
            ToastUtils.show(context, "确认密码不一致");
            return;
        }
        if (!isValidPassword(newPasswordAgain)) {
            ToastUtils.show(context, "密码请使用数字和字母组合");
            return;
        }
        // 组合新密码并编码
        String resetPsw = newPasswordAgain + "bdgame";
        // getBytes() uses the platform default charset before encoding.
        resetPsw = Base64Utils.encode(resetPsw.getBytes(), true);
        // 调用接口，修改密码
        AccountHelper.resetPassword(context, username, phone, resetPsw, 200, new Callback<String>() {
            @Override
            public void onResult(int resultCode, String resultMessage, String data) {
                // Only result code 0 counts as success; any other code shows the failure toast and
                // the screen stays.
                if (resultCode == 0) {
                    // 保存用户名到登录记录
                    saveUsername(username);
                    //修改密码成功
                    ToastUtils.show(context, "密码修改成功");
                    // 返回上一界面
                    showPrevious(2, null);
                } else {
                    //修改密码失败
                    ToastUtils.show(context, "密码修改失败");
                }
            }
        });
    }

    /**
     * Each history record takes two keys, so the number of records is half the key count; for
     * example, 6 keys give 3 records at indices 0 to 2. The entries are scanned from last to first
     * for the username. A match is moved to the end by reSaveSP; no match appends the username at
     * index len with an empty password; an empty file writes index 0.
     */
    private void saveUsername(String username) {
        // 获取用户偏好设置
        Activity activity = getActivity();
        SharedPreferences usernamePasswordLogin = activity.getSharedPreferences("username_password_login", Context.MODE_PRIVATE);
        int size = usernamePasswordLogin.getAll().size();
        int index = 0;
        int len = size / 2;
        if (len > 0) { //存在了数据，但不一定有相同的
            String isAdd = "";
            // Scanning backwards stops at the highest index holding this username.
            for (int i = len; i >= 1; i--) { // 遍历
                // 相同账号，得到覆盖的索引即可
                String sp_username = usernamePasswordLogin.getString("sp_username" + (i - 1), "");
                if (username.equals(sp_username)) {
                    isAdd = "false";
                    index = i - 1;
                    break;
                } else {
                    isAdd = "true";
                }
            }
            // isAdd ends as "true" only when no record matched.
            if ("true".equals(isAdd)) { //新增账号
                usernamePasswordLogin.edit().putString("sp_username" + len, username).
                        putString("sp_pwd" + len, "").apply();
            } else {    //覆盖旧账号
                // len - 1 is the index of the last record.
                reSaveSP(usernamePasswordLogin, len - 1, index, username);
            }
        } else { //不存在
            usernamePasswordLogin.edit().putString("sp_username" + len, username).
                    putString("sp_pwd" + len, "").apply();
        }
    }

    /**
     * 重新排序数据
     *
     * @param sp       登录记录
     * @param size     最后一条记录的索引
     * @param index    相同账号的索引
     * @param username 用户名
     */
    private void reSaveSP(SharedPreferences sp, int size, int index, String username) {

        // Shifts the records after index down by one and writes the username with an empty
        // password at the last index. For example, size 2 and index 0: i = 0 writes nothing, i = 1
        // copies record 1 to 0, and i = 2 copies record 2 to 1 and writes the username at 2,
        // giving [r1, r2, username].
        if (size != index) {
            for (int i = index; i <= size; i++) {
                // The matched slot is not written here; the next iteration overwrites it.
                if (i == index) {
                    // 读取相同账号位置的数据
                    String sp_username = sp.getString("sp_username" + index, "");
                    String pwd = sp.getString("sp_pwd" + index, "");

                } else if (i == size) {
                    // 读取当前位置的数据
                    String sp_username = sp.getString("sp_username" + i, "");
                    String pwd = sp.getString("sp_pwd" + i, "");
                    // Each write goes to i - 1, which has already been read, so the reads of index
                    // i still see unshifted data even though apply updates memory at once.
                    SharedPreferences.Editor edit = sp.edit();
                    // 将数据向前推进
                    edit.putString("sp_username" + (i - 1), sp_username);
                    edit.putString("sp_pwd" + (i - 1), pwd);
                    // 将相同账号保存到最后一条
                    edit.putString("sp_username" + i, username);
                    edit.putString("sp_pwd" + i, "");
                    edit.apply();

                } else {//其他数据
                    // 读取当前位置的数据
                    String sp_username = sp.getString("sp_username" + i, "");
                    String pwd = sp.getString("sp_pwd" + i, "");
                    SharedPreferences.Editor edit = sp.edit();
                    // 将数据向前推进
                    edit.putString("sp_username" + (i - 1), sp_username);
                    // Middle records are shifted one by one, each with its own apply.
                    edit.putString("sp_pwd" + (i - 1), pwd).apply();
                }
            }
        } else {
            // 更新旧账户，不用处理其他账户数据
            sp.edit().putString("sp_username" + size, username).
                    putString("sp_pwd" + size, "").apply();
        }
    }
}
