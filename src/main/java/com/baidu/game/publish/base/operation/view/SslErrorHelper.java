/*
 * Asks the user, through a ConfirmDialog whose texts are found by resource name, whether to
 * continue past a WebView SSL error. The choice is passed on to the given SslErrorHandler.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.ConfirmDialog;

public class SslErrorHelper {
    public static void showSslErrorDialog(final Context context, final SslErrorHandler handler) {
       final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage(context.getString(ResourceUtils.getStringId(context, "bdp_web_ssl_error_content")));
        dialog.setPositiveButton( context.getString(ResourceUtils.getStringId(context, "bdp_web_ssl_error_proceed")),

                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The handler is told the choice before the dialog closes. proceed
                        // continues loading the page despite the certificate error.
                        handler.proceed();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton( context.getString(ResourceUtils.getStringId(context, "bdp_web_ssl_error_cancel")),

                new View.OnClickListener() {
                    public void onClick(View v) {
                        // cancel stops the page load, and then the dialog is closed.
                        handler.cancel();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
