/*
 * Builds a dialog that shows a web page under a header row holding a title and a close text. The
 * builder collects the url, title and an optional close listener through chained setters, and
 * create() builds the whole view tree in code and starts loading the url at once, so every setter
 * must be called before create(). Closing hands the dialog to the listener with BUTTON_NEGATIVE
 * when one is set, and otherwise dismisses the dialog directly.
 */
package com.baidu.game.publish.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 协议页弹窗: 标题栏(带关闭按钮) + 加载协议页面的 WebView.
 */
public class WebAgreementDialog extends Dialog {

    public WebAgreementDialog(Context context) {
        super(context);
    }

    public static class WebAgreementBuilder {
        private final Context context;
        private String url;
        private String title;
        /**
         * When set, this replaces the default dismiss; the listener receives the dialog and must
         * dismiss it itself if it should close.
         */
        private DialogInterface.OnClickListener closeListener;

        public WebAgreementBuilder(Context context) {
            this.context = context;
        }

        public WebAgreementBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public WebAgreementBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public WebAgreementBuilder setCloseListener(DialogInterface.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public WebAgreementDialog create() {
            final WebAgreementDialog dialog = new WebAgreementDialog(context);
            // Has to run before setContentView below, because Android rejects window features
            // requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);

            LinearLayout header = new LinearLayout(context);
            header.setGravity(Gravity.CENTER_VERTICAL);
            // Padding values are raw pixels, not density-independent units.
            header.setPadding(30, 20, 30, 20);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            // Zero width with weight 1 gives the title all the width the close text leaves free,
            // which pushes the close text to the right edge.
            header.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView closeView = new TextView(context);
            closeView.setText("关闭");
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (closeListener != null) {
                        closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            header.addView(closeView);
            root.addView(header);

            WebView webView = new WebView(context);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            // Zero height with weight 1 gives the WebView all the height below the header.
            root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

            dialog.setContentView(root);
            return dialog;
        }
    }
}
