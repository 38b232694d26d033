/*
 * Runnable that shows a short "app not installed" toast, using the activity reached through the
 * web view client.
 */
package com.baidu.game.publish.base.operation.view;

import android.widget.Toast;

class NotInstalledToast implements Runnable {
    final FullWebViewClient client;

    NotInstalledToast(FullWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        Toast.makeText(client.activity.activity, "应用未安装", Toast.LENGTH_SHORT).show();
    }
}
