/*
 * An EditText for a verification code whose getInputCode returns the typed text with leading and
 * trailing whitespace removed, so " 1234 " yields "1234".
 */
package com.baidu.game.publish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码输入框.
 */
public class InputBoxView extends EditText {

    public InputBoxView(Context context) {
        super(context);
    }

    public InputBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getInputCode() {
        return getText().toString().trim();
    }
}
