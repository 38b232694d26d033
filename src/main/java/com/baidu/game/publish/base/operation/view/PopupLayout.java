/*
 * Abstract RelativeLayout for popups; each subclass defines how show() displays it.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class PopupLayout extends RelativeLayout {

    public PopupLayout(Context context) {
        super(context);
    }

    /**
     * 展示Popup
     */
    public abstract void show();
}
