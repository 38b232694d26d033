/*
 * Switches a password field between plain and masked text and returns the new state. The helper
 * keeps no state, so the caller must store the result and pass it back as visible on the next
 * call.
 */
package com.baidu.game.publish.helper;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 切换密码输入框的明文/密文显示.
 */
public class PasswordVisibilityHelper {

    private static final PasswordVisibilityHelper instance = new PasswordVisibilityHelper();

    public static PasswordVisibilityHelper getInstance() {
        return instance;
    }

    /**
     * @param visible 当前是否明文显示
     * @return 切换后的状态
     */
    public boolean toggleVisibility(Activity activity, ImageView eyeIcon, boolean visible, EditText input) {
        // Example: visible false gives show true, so the plain-text method is applied, the icon is
        // selected and true is returned.
        boolean show = !visible;
        input.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // 光标保持在末尾
        input.setSelection(input.getText().length());
        // The icon's selected state follows show, so the icon always matches the current mode.
        eyeIcon.setSelected(show);
        return show;
    }
}
