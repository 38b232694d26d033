/*
 * Runnable run after a page-load deadline: if the client has not set pageLoaded, it reports error
 * code 540 with a timeout message through the client's error callback.
 */
package com.baidu.game.publish.base.operation.view;

import android.webkit.WebView;

import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.TagReporter;

class TimeoutRunnable implements Runnable {
    final FullWebViewClient client;
    final WebView view;
    final String url;

    TimeoutRunnable(FullWebViewClient client, WebView view, String url) {
        this.client = client;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        if (client.pageLoaded == false) {
            int code = 540;
            client.onReceivedError(view, code, "请求超时", url);

            // Also sends stat event 53 at once rather than queuing it.
            TagReporter.reportNow(client.activity.activity, EventTag.create(53));
        }
    }
}
