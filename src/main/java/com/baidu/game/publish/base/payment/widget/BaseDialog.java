/*
 * Base for the payment dialogs. Subclasses supply the content view and choose a fixed or
 * screen-derived width, while the height stays fixed. The content is built in onCreate, before the
 * first show, and updateLayout runs after every show so the width follows the current orientation.
 */
package com.baidu.game.publish.base.payment.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 基础dialog类，主要负责屏幕横竖屏的适配，主要是宽度的适配，dialog的高度是固定的
 * 
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context context;

    public BaseDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
        this.context = context;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        new Handler(context.getMainLooper());

    }

    private void initContent() {
        // The subclass creates the view and wires its listeners in initViews; only then is the
        // view set as the dialog content.
        View contentView = createContentView(LayoutInflater.from(context));
        initViews(contentView);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(
                context.getResources().getDrawable(
                        ResourceUtils.getDrawableId(context, "bdp_shape_bg_white_radius_eleven")));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // Not cancelable, so the framework does not cancel the dialog on back presses or outside
        // touches.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Nothing to do
    }

    /**
     * 适配横竖屏的宽度
     * @return 屏幕方向
     */
    public int updateLayout() {
        int screenOritation = DisplayUtils.getScreenOrientation(context);
        int width = 0;
        int padding = DisplayUtils.dip2px(context, 11f);
        if (screenOritation == 1) {
            // Example where the padding is 22px: orientation 1 with screen height 1280 gives
            // (1280-44)×1.15, truncated to 1421. Orientation 0 uses the screen width minus 44. Any
            // other value leaves the width at 0 unless useFixedWidth applies.
            width = (int) ((DisplayUtils.getScreenHeight(context) - 2 * padding) * 1.15F);
        } else if (screenOritation == 0) {
            width = DisplayUtils.getScreenWidth(context) - 2 * padding;
        }
        int height = DisplayUtils.dip2px(context, 165f);
        if (useFixedWidth()) {
            width = DisplayUtils.dip2px(context, 278f);
        }
        getWindow().setLayout(width, height);
        return screenOritation;
    }

    /**
     * 由子类创建dialog的内容view
     * 
     * @param inflater
     */
    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * 初始化view的监听器，子类重载
     * 
     * @param rootView
     */
    protected void initViews(View rootView) {
        // Not implements
    }

    /**
     * 默认使用屏幕宽度减去控件边距，返回true时使用固定宽度
     */
    protected abstract boolean useFixedWidth();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dialog.onBackPressed cancels only a cancelable dialog, and this one is not cancelable,
        // so this explicit dismiss is what closes it.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
    }

    @Override
    public void show() {
        super.show();
        // Recomputed on every show so the size matches the orientation at that moment.
        updateLayout();
    }

}
