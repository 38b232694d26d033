/*
 * Lets a signed-in user change their password, then records the returned account name in the local
 * saved-accounts list. onCreateView inflates the layout and binds the widgets, and onInitView then
 * wires the listeners. A text watcher shared by all three fields reruns updateSubmitButton on
 * every keystroke, and that method gates the submit button. A submit click runs
 * submitPasswordChange, which validates locally, encodes both passwords and calls
 * AccountHelper.changePassword. On success its callback runs saveUsername, which rewrites the
 * numbered pairs in the "username_password_login" preferences, moving pairs through
 * shiftSavedUsers when the name is already stored, and sets the finish result.
 */
package com.baidu.game.publish.login;

import android.app.Activity;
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
import com.baidu.game.publish.base.account.presenter.BaseChangePasswordViewController;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.helper.LoginHelper;
import com.baidu.game.publish.helper.PasswordVisibilityHelper;

import java.util.regex.Pattern;

public class ChangePasswordController extends BaseChangePasswordViewController {
    /**
     * Public so the host can lock the screen; when false, onBackPressed reports the press as
     * handled without delegating to the base class.
     */
    public boolean allowBack = true;
    private RelativeLayout backLayout;
    private ImageView helpIcon;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ImageView oldEyeIcon;
    private ImageView newEyeIcon;
    private ImageView confirmEyeIcon;
    private TextView submitButton;
    /**
     * Each flag holds the state last returned by PasswordVisibilityHelper for its own field and is
     * passed back in on the next eye-icon click, so the three fields toggle independently.
     */
    private boolean showOldPassword = true;
    private boolean showNewPassword = true;
    private boolean showConfirmPassword = true;

    public ChangePasswordController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    public boolean onBackPressed() {
        return allowBack ? super.onBackPressed() : true;
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Layout and view ids are looked up by name at run time through ResourceUtils, so these
        // strings must match the resource names exactly.
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_change_password"), null);
        backLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getViewId(activity, "rl_back"));
        helpIcon = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "iv_help"));
        oldPasswordInput = (EditText) rootView.findViewById(ResourceUtils.getViewId(activity, "edt_input_password_old"));
        newPasswordInput = (EditText) rootView.findViewById(ResourceUtils.getViewId(activity, "edt_input_password"));
        confirmPasswordInput = (EditText) rootView.findViewById(ResourceUtils.getViewId(activity, "edt_input_password_again"));
        oldEyeIcon = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "iv_eye_old"));
        newEyeIcon = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "iv_eye"));
        confirmEyeIcon = (ImageView) rootView.findViewById(ResourceUtils.getViewId(activity, "iv_eye_again"));
        submitButton = (TextView) rootView.findViewById(ResourceUtils.getViewId(activity, "tv_sure"));
        return rootView;
    }

    @Override
    protected void onInitView(final Activity activity, View rootView) {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back here closes the whole hosting activity rather than returning to a previous
                // controller.
                finishActivityFromController();
            }
        });

        // One watcher serves all three fields; whichever field changes, the button state is
        // recomputed from all three.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        oldPasswordInput.addTextChangedListener(textWatcher);
        newPasswordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);

        oldEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOldPassword = PasswordVisibilityHelper.getInstance().toggleVisibility(activity, oldEyeIcon, showOldPassword, oldPasswordInput);
            }
        });
        newEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPassword = PasswordVisibilityHelper.getInstance().toggleVisibility(activity, newEyeIcon, showNewPassword, newPasswordInput);
            }
        });
        confirmEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmPassword = PasswordVisibilityHelper.getInstance().toggleVisibility(activity, confirmEyeIcon, showConfirmPassword, confirmPasswordInput);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPasswordChange(activity);
            }
        });
        // Must come after setOnClickListener above, because attaching a click listener makes a
        // view clickable; the button stays disabled until updateSubmitButton sees six characters
        // in every field.
        submitButton.setClickable(false);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginHelper.getInstance().showLoginHelp(getActivity());
            }
        });
    }

    @Override
    protected void onResume(boolean isLaunchMode, Bundle bundle) {
        // Orientation is re-applied only when the controller is resumed in launch mode.
        if (isLaunchMode) {
            onScreenOrientationChanged();
        }
    }

    /**
     * Accepts 6 to 16 ASCII letters and digits, and the two lookaheads reject all-digit and
     * all-letter strings, so "abc123" passes while "123456" and "abcdef" fail.
     */
    private boolean isValidPassword(String password) {
        return Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$", password);
    }

    private void submitPasswordChange(final Activity activity) {
        // Values are trimmed here, while updateSubmitButton counts untrimmed length, so
        // surrounding spaces count toward enabling the button but are dropped before validation.
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // Checks run in this order: confirmation mismatch, unchanged password, then format. Once
        // the first check passes, confirmPassword equals newPassword, so the later checks and the
        // request use it as the new password.
        if (!newPassword.equals(confirmPassword)) {
            ToastUtils.showToast(activity, "确认密码不一致");
            return;
        }
        if (oldPassword.equals(confirmPassword)) {
            ToastUtils.showToast(activity, "新旧密码相同");
            return;
        }
        if (!isValidPassword(confirmPassword)) {
            ToastUtils.showToast(activity, "密码请使用数字和字母组合");
        } else {
            // Passwords are suffixed with "bdgame" before being encoded and sent
            AccountHelper.changePassword(activity, Base64Utils.encode((oldPassword + "bdgame").getBytes(), true), Base64Utils.encode((confirmPassword + "bdgame").getBytes(), true), 300, new Callback<String>() {
                @Override
                public void onResult(int resultCode, String errorCode, String data) {
                    // Success needs both a zero code and non-null data, since data is the account
                    // name handed to saveUsername. Codes 30 and 31 show the same help dialog, and
                    // 32 shows the returned data as the toast text.
                    if (resultCode == 0 && data != null) {
                        saveUsername(data);
                        ToastUtils.showToast(activity, "密码修改成功");
                        setFinishActivityCallbackResult(0, "密码修改成功", null);
                    } else if (resultCode == 31) {
                        LoginHelper.getInstance().showLoginHelp(activity, "该手机号下无绑定帐号");
                    } else if (resultCode == 30) {
                        LoginHelper.getInstance().showLoginHelp(activity, "该手机号下无绑定帐号");
                    } else if (resultCode == 32) {
                        ToastUtils.showToast(activity, data);
                    } else {
                        ToastUtils.showToast(activity, "密码修改失败");
                    }
                }
            });
        }
    }

    /**
     * Enables the button only when every field holds at least six characters, swapping between the
     * solid and translucent backgrounds; no upper limit or format check happens here.
     */
    private void updateSubmitButton() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (oldPassword.length() < 6 || newPassword.length() < 6 || confirmPassword.length() < 6) {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "bdp_btn_bg_blue_transparent_new"));
            return;
        }
        submitButton.setClickable(true);
        submitButton.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "bdp_btn_bg_blue_new"));
    }

    // Saved accounts are kept as numbered sp_username<n> / sp_pwd<n> pairs
    private void saveUsername(String username) {
        // The account count is half the preference entries, which assumes the file holds only
        // these pairs, two keys per account, at indexes 0 to count-1.
        Activity activity = getActivity();
        int userCount = 0;
        boolean isUnique = true;
        int matchIndex = 0;
        SharedPreferences sp = activity.getSharedPreferences("username_password_login", 0);
        int totalUsers = sp.getAll().size() / 2;
        if (totalUsers > 0) {
            int i;
            // Scans from the highest index down and stops at the first slot whose name matches;
            // isUnique ends false only on such a match.
            for (i = totalUsers; i >= 1; i--) {
                userCount = i - 1;
                String existingUsername = sp.getString("sp_username" + userCount, "");
                if (!username.equals(existingUsername)) {
                    isUnique = true;
                } else {
                    isUnique = false;
                    matchIndex = userCount;
                    break;
                }
            }
            // A new name is appended at index totalUsers with an empty password; with 3 saved
            // accounts it goes into sp_username3 and sp_pwd3.
            if (isUnique) {
                sp.edit().putString("sp_username" + totalUsers, username).putString("sp_pwd" + totalUsers, "").apply();
                return;
            } else {
                // Passes the last used index, not the count; 3 accounts with the match at index 0
                // gives shiftSavedUsers(sp, 2, 0, username).
                shiftSavedUsers(sp, totalUsers - 1, matchIndex, username);
                return;
            }
        }
        // With no saved accounts this writes the first pair at index 0.
        sp.edit().putString("sp_username" + totalUsers, username).putString("sp_pwd" + totalUsers, "").apply();
    }

    /**
     * Here totalUsers is the last index. Moves the matched account into that last slot by shifting
     * every later pair down by one.
     */
    private void shiftSavedUsers(SharedPreferences sp, int totalUsers, int matchIndex, String username) {
        if (totalUsers != matchIndex) {
            String lastUsername;
            String lastPassword;
            // Trace for last 2 and match 0: i=0 only reads, i=1 copies slot 1 into slot 0, and i=2
            // copies slot 2 into slot 1 and writes the name into slot 2, so names [a,b,c] with a
            // matched become [b,c,a].
            for (int i = matchIndex; i <= totalUsers; i++) {
                if (i == matchIndex) {
                    lastUsername = sp.getString("sp_username" + matchIndex, "");
                    lastPassword = sp.getString("sp_pwd" + matchIndex, "");
                } else if (i == totalUsers) {
                    lastUsername = sp.getString("sp_username" + i, "");
                    lastPassword = sp.getString("sp_pwd" + i, "");
                    // The matched username moves into the last slot with an empty password, so the
                    // key count that saveUsername halves into totalUsers stays the same.
                    sp.edit().putString("sp_username" + (i - 1), lastUsername).putString("sp_pwd" + (i - 1), lastPassword).putString("sp_username" + totalUsers, username).putString("sp_pwd" + totalUsers, "").apply();
                } else {
                    lastUsername = sp.getString("sp_username" + i, "");
                    lastPassword = sp.getString("sp_pwd" + i, "");
                    sp.edit().putString("sp_username" + (i - 1), lastUsername).putString("sp_pwd" + (i - 1), lastPassword).apply();
                }
            }
        } else {
            // The match is already in the last slot, so only its password is cleared.
            sp.edit().putString("sp_username" + totalUsers, username).putString("sp_pwd" + totalUsers, "").apply();
        }
    }
}
