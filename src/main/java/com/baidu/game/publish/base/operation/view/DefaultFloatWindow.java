/*
 * Fallback float window that FloatWindowManager builds when the reflective construction fails. It
 * logs an error on creation, and its show() does nothing.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;

import com.baidu.game.publish.base.utils.Logger;

public class DefaultFloatWindow extends BaseFloatWindow {

    public DefaultFloatWindow(Activity context) {
        super(context);
        Logger.error("BDFloatWindow ref class not found!");
    }
    @Override
    public void show() {
    }
}
