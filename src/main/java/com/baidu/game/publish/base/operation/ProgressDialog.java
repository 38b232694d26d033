/*
 * Plain Dialog tied to an Activity, with an optional theme resource id; it adds no behavior of its
 * own.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Dialog;

/**
 * 运营页面的进度/开屏对话框，内容由调用方 setContentView 设置
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Activity activity) {
        super(activity);
    }

    public ProgressDialog(Activity activity, int theme) {
        super(activity, theme);
    }
}
