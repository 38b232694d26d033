/*
 * A non-cancelable dialog that inflates its force-close layout and looks up a close button.
 * setCloseListener only stores the listener and returns the dialog for chaining.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * @Package: com.baidu.game.publish.base.widget
 * @ClassName: ForceCloseDialog
 * @Description: 强制关盒对话框
 */
public class ForceCloseDialog extends BaseDialog {


    private View mCloseButton;

    private View.OnClickListener mCloseListener;

    public ForceCloseDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View v = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_app_force_close"), null);
        mCloseButton = v.findViewById(ResourceUtils.getId(context, "close_btn"));
        // The listener is attached and the button made visible only if one is already stored when
        // createView runs. With none, the button keeps the layout's own visibility.
        if(mCloseListener != null){
            mCloseButton.setOnClickListener(mCloseListener);
            mCloseButton.setVisibility(View.VISIBLE);
        }
        return v;
    }

    public ForceCloseDialog setCloseListener(View.OnClickListener listener) {
        mCloseListener = listener;
        return this;
    }
}
