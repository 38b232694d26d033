/*
 * Builds the privacy-agreement dialog in code, with no layout file. The builder collects the title
 * and button labels as string resource ids, plus a spannable message and two click listeners.
 * create() assembles them into one vertical layout. Each button passes its click to its listener
 * along with the dialog and its BUTTON_ constant, or dismisses the dialog when it has no listener.
 * The back key and outside touches cannot cancel the dialog, so only the buttons can close it.
 */
package com.baidu.game.publish.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 隐私协议弹窗: 标题, 可点击的协议正文, 同意/不同意两个按钮.
 */
public class PrivacyAgreementDialog extends Dialog {

    public PrivacyAgreementDialog(Context context) {
        super(context);
    }

    public static class PrivacyAgreementBuilder {
        private final Context context;
        /**
         * A resource id; 0 means unset, and create() then leaves the title empty. The button
         * labels follow the same rule.
         */
        private int title;
        /**
         * May stay null, which leaves the message area empty.
         */
        private SpannableStringBuilder message;
        private int positiveText;
        private int negativeText;
        /**
         * May be null; the matching button then just dismisses the dialog.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public PrivacyAgreementBuilder(Context context) {
            this.context = context;
        }

        public PrivacyAgreementBuilder setTitle(int title) {
            this.title = title;
            return this;
        }

        public PrivacyAgreementBuilder setMessage(SpannableStringBuilder message) {
            this.message = message;
            return this;
        }

        public PrivacyAgreementBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public PrivacyAgreementBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public PrivacyAgreementDialog create() {
            // Each call to create() builds a new dialog with fresh views, reusing the same builder
            // values.
            final PrivacyAgreementDialog dialog = new PrivacyAgreementDialog(context);
            // Must come before setContentView; asking for a window feature after the content is
            // set throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // These padding values are raw pixels, not dp, so the spacing shrinks on denser
            // screens.
            root.setPadding(40, 30, 40, 30);

            TextView titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            // The size is in sp, so it follows the user's font scale.
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            if (title != 0) {
                titleView.setText(title);
            }
            root.addView(titleView);

            // 协议正文里的 ClickableSpan 需要 LinkMovementMethod 才能点击
            TextView messageView = new TextView(context);
            // The message's ClickableSpans run only because the movement method is set on the next
            // line.
            messageView.setText(message);
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(messageView);
            // A height of 0 with weight 1 gives the scroll view whatever height the title and
            // buttons leave, so a long message scrolls instead of pushing the buttons out of view.
            root.addView(scrollView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

            LinearLayout buttons = new LinearLayout(context);
            // The negative button is added first, so it sits on the left; equal weights split the
            // row evenly between the two buttons.
            buttons.addView(createButton(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            buttons.addView(createButton(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(buttons);

            dialog.setContentView(root);
            // Turns off the back key and outside touches, so closing the dialog always goes
            // through one of the buttons.
            dialog.setCancelable(false);
            return dialog;
        }

        private Button createButton(final Dialog dialog, int text, final DialogInterface.OnClickListener listener,
                                    final int which) {
            Button button = new Button(context);
            if (text != 0) {
                button.setText(text);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // When a listener is set, the dialog stays open unless the listener
                        // dismisses it.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return button;
        }
    }
}
