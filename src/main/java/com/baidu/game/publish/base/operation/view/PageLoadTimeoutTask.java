/*
 * Runnable that, if the page client has not marked the page loaded by the time it runs, reports a
 * timeout through the client's onReceivedError with code 540 and sends stat event 53 at once.
 */
package com.baidu.game.publish.base.operation.view;

import android.webkit.WebView;

import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.TagReporter;

class PageLoadTimeoutTask implements Runnable {

    final PageWebViewClient pageClient;

    final WebView view;

    final String url;

    PageLoadTimeoutTask(PageWebViewClient pageClient, WebView view, String url) {
        this.pageClient = pageClient;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        if (!pageClient.pageLoaded) {
            pageClient.onReceivedError(this.view,
                    540, "请求超时", this.url);
            TagReporter.reportNow(pageClient.floatWebView.activity, EventTag.create(53));
        }
    }

}
