/*
 * A non-cancelable dialog built from the force-realname layout, whose close button is wired only
 * if a listener was stored beforehand.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * @Description: 强制认证弹窗
 * @Package: com.baidu.game.publish.base.widget
 * @ClassName: ForceRealnameDialog
 */
public class ForceRealnameDialog extends BaseDialog {

    public static boolean sShowing = false;

    private View mCloseButton;

    private View.OnClickListener mCloseListener;

    public ForceRealnameDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View v = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_app_force_realname"), null);
        mCloseButton = v.findViewById(ResourceUtils.getId(context, "close_btn"));
        // setCloseListener only stores the listener. It reaches the button, which is then made
        // visible, only if it is stored by the time createView runs; otherwise the layout's own
        // visibility stays.
        if(mCloseListener != null){
            mCloseButton.setOnClickListener(mCloseListener);
            mCloseButton.setVisibility(View.VISIBLE);
        }
        return v;
    }

    public ForceRealnameDialog setCloseListener(View.OnClickListener listener) {
        mCloseListener = listener;
        return this;
    }
}
