/*
 * Two-button confirmation dialog set up through chained setters before it is first shown.
 * createView reads the stored message, button texts, listeners and styles once, when the dialog
 * builds its view. Values set after that are only stored and do not reach the views. The width is
 * sized by its own rule in place of the base one.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class ConfirmDialog extends BaseDialog {

    private String message;
    private Button positiveButton;
    private Button negativeButton;
    private String positiveText;
    private String negativeText;
    private android.view.View.OnClickListener positiveListener;
    private android.view.View.OnClickListener negativeListener;
    /**
     * Null until createView has run.
     */
    public TextView messageView;
    private ButtonStyle negativeStyle = ButtonStyle.defualt;
    private ButtonStyle positiveStyle = ButtonStyle.defualt;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(
                ResourceUtils.getLayoutId(context,
                        "bdp_dialog_confirm"), null);
        messageView = (TextView) view.findViewById(ResourceUtils.getId(context,
                "txtContent"));
        TextView titleView = (TextView) view.findViewById(ResourceUtils
                .getId(context, "txtTitle"));
        positiveButton = (Button) view.findViewById(ResourceUtils.getId(context,
                "btnA"));
        negativeButton = (Button) view.findViewById(ResourceUtils.getId(context,
                "btnB"));

        // An empty or null message leaves the text from the layout in place.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }

        // A button is shown only when both its text is non-empty and its listener is non-null;
        // otherwise it keeps the visibility given in the layout. The listener receives the click,
        // and nothing here dismisses the dialog for it.
        if (!TextUtils.isEmpty(positiveText) && positiveListener != null) {
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(positiveListener);
            positiveButton.setVisibility(View.VISIBLE);
            applyButtonStyle(positiveStyle, positiveButton);
        }

        if (!TextUtils.isEmpty(negativeText) && negativeListener != null) {
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
            negativeButton.setVisibility(View.VISIBLE);
            applyButtonStyle(negativeStyle, negativeButton);
        }

        return view;
    }

    public ConfirmDialog setPositiveButton(String text,
                                           android.view.View.OnClickListener l) {
        positiveText = text;
        positiveListener = l;
        return this;
    }

    /**
     * Same as the two-argument form, but also stores the style passed to applyButtonStyle for this
     * button.
     */
    public ConfirmDialog setPositiveButton(String text,
                                           android.view.View.OnClickListener l, ButtonStyle style) {
        positiveText = text;
        positiveListener = l;
        positiveStyle = style;
        return this;
    }


    /**
     * There is no style overload for this button, so negativeStyle keeps its initial value.
     */
    public ConfirmDialog setNegativeButton(String text,
                                           android.view.View.OnClickListener l) {
        negativeText = text;
        negativeListener = l;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Unlike the base version, this uses an 11 dp margin with no try/catch. In portrait the result
     * is scaled by 1.15: if the margin comes to 33 px on a 1080 px wide screen, the width is (1080
     * - 66) * 1.15 = 1166.1, truncated to 1166. In landscape it is the screen height minus both
     * margins.
     */
    @Override
    public void adjustLayoutWidth() {
        int screenAdaptation = DisplayUtils.getScreenOrientation(context);
        int margine = DisplayUtils.dip2px(context, 11f);
        int width = 0;

        // 1: portrait, 0: landscape
        if (screenAdaptation == 1) {
            int w = DisplayUtils.getScreenWidth(context);
            width = (int) ((w - margine * 2) * 1.15f);
        } else if (screenAdaptation == 0) {
            int w = DisplayUtils.getScreenHeight(context);
            width = w - margine * 2;
        }
        // A width of 0 is passed through unchanged when the orientation is neither 1 nor 0.
        getWindow().setLayout(width,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void applyButtonStyle(ButtonStyle style, Button button) {
    }

    /**
     * Choice passed to setPositiveButton; both buttons start with defualt.
     */
    public enum ButtonStyle {defualt, notSuggestion}
}
