/*
 * Builds a modal notice dialog with a title, a message and an optional single button, inflated
 * from the "bdp_dialog_sure" layout resource. Callers store the title, content and button through
 * the setters, and createView reads those fields when it builds the view, so the setters must run
 * before the view is created. adjustLayoutWidth sizes the window to the screen width minus a 25 dp
 * margin on each side.
 */
package com.baidu.game.publish.base.account.dialog;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

/**
 * 提示框view.
 * 
 */
public class ConfirmDialog extends BaseDialog {

    private String title;

    private String content;

    private String buttonText;

    private TextView titleView;

    private TextView contentView;

    private TextView buttonView;

    private View.OnClickListener buttonListener;

    /**
     * dialog
     * 
     * @param context the Context
     */
    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Width is the screen width for the current orientation minus 2 × 25 dp; if dp2px returns 75
     * px, a 1080 px wide screen gives 930 px. For any orientation other than portrait or
     * landscape, the width stays 0.
     */
    @Override
    public void adjustLayoutWidth() {
        int orient = DisplayUtils.getScreenOrientation(context);
        int horizontalMargin = DisplayUtils.dp2px(context, 25.0F);
        int width = 0;
        if (orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int portraitScreenWidth = DisplayUtils.getPortraitScreenWidth(context);
            width = portraitScreenWidth - 2 * horizontalMargin;
        } else if (orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int landscapeScreenWidth = DisplayUtils.getLandscapeScreenWidth(context);
            width = landscapeScreenWidth - 2 * horizontalMargin;
        }
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected View createView(LayoutInflater inflater) {

        // The fields read below must already be set, because values stored after this point never
        // reach the views.
        View root = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_sure"),
                null);
        
        titleView = (TextView) root.findViewById(ResourceUtils.getId(context, "txtTitle"));
        contentView = (TextView)root.findViewById(ResourceUtils.getId(context, "txtContent"));
        buttonView = (TextView)root.findViewById(ResourceUtils.getId(context, "btnA"));

        // An empty title or content leaves whatever text the layout declares.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            // The mask is set before setText because links are found when the text is applied, so
            // phone numbers in the content become tappable.
            contentView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            contentView.setText(content);
        }
        // The button is shown only when both the text and the listener are present; otherwise it
        // keeps the layout's visibility.
        if (!TextUtils.isEmpty(buttonText) && buttonListener != null) {
            buttonView.setText(buttonText);
            buttonView.setOnClickListener(buttonListener);
            buttonView.setVisibility(View.VISIBLE);
        }

        // The back key does not cancel the dialog.
        setCancelable(false);
        return root;
    }

    public void setTitle(String title, float allowedSize) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns this so the call can be chained.
     */
    public ConfirmDialog setButton(String buttonText, View.OnClickListener buttonListener) {
        this.buttonText = buttonText;
        this.buttonListener = buttonListener;
        return this;
    }

}
