/*
 * Runnable that shows a short toast reading "app not installed", using the activity held by the
 * page client's float web view.
 */
package com.baidu.game.publish.base.operation.view;

import android.widget.Toast;

class AppNotInstalledToast implements Runnable {

    final PageWebViewClient pageClient;

    AppNotInstalledToast(PageWebViewClient pageClient) {
        this.pageClient = pageClient;
    }

    @Override
    public void run() {
        Toast.makeText(pageClient.floatWebView.activity, "应用未安装", Toast.LENGTH_SHORT)
                .show();
    }

}
