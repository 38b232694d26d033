/*
 * Abstract float window sharing one static OperateInfo config. Its show() clears
 * FloatWindowManager's cached window, so the next createFloatWindow builds a fresh one.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;

import com.baidu.game.publish.base.operation.model.OperateInfo;

public abstract class BaseFloatWindow extends OperationBase {
    public static OperateInfo floatWindowConfig;
    public BaseFloatWindow(Activity context) {
        super(context);
    }

    public void show() {
        FloatWindowManager.getInstance().reset();
    }
}
