/*
 * WebViewClient for FullWebViewActivity that reads and writes the activity's fields directly. Each
 * page start reports an event tag and schedules an 8-second TimeoutRunnable, replacing any earlier
 * one. Load errors on http URLs mirror the bridge's error path but run directly on the UI thread.
 * Links with other schemes go to an installed app only when they start with a prefix from the
 * channel string. Web links are either handed off by PageWebViewClient or reloaded here with extra
 * headers.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.TagReporter;

import java.util.HashMap;
import java.util.Map;

class FullWebViewClient extends WebViewClient {
    final FullWebViewActivity activity;
    /**
     * Reset at each page start and set at each page finish.
     */
    boolean pageLoaded = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    FullWebViewClient(FullWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageLoaded = true;
        view.getTitle();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CookieManager cookieManager = CookieManager.getInstance();
        String CookieStr = cookieManager.getCookie(url);
        super.onPageStarted(view, url, favicon);
        TagReporter.reportNow(activity.activity, EventTag.create(76));
        pageLoaded = false;
        // Cancels the previous page's pending timeout, so only the latest load is timed.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new TimeoutRunnable(this, view, url), 8000);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.failedUrl = failingUrl;
        // Same filter as the bridge: a URL not starting with "http" is stored but shows no error
        // view.
        if ((!activity.failedUrl.startsWith("http")
                && !activity.failedUrl.startsWith("https"))) {
            return;
        }
        activity.netError = true;
        if (activity.webView != null) {
            activity.webView.clearCache(true);
        }
        view.setVisibility(View.GONE);
        if (activity.netErrorLayout != null) {
            if (activity.netErrorLayout.getVisibility() != View.VISIBLE) {
                activity.netErrorLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          final HttpAuthHandler handler, String host, String realm) {
        handler.useHttpAuthUsernamePassword();
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancels the load on any certificate error, so such pages never display.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Non-web scheme. If no app handles it, a not-installed notice is posted and the link is
        // consumed. If an app handles it, the app opens only when the URL starts with one of the
        // channel prefixes; otherwise false is returned.
        if (!url.startsWith("http") && !url.startsWith("https")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                ComponentName componentName = intent.resolveActivity(activity.getPackageManager());
                if (null != componentName) {
                    String pkgName = SdkFacade.getInstance().getChannel(activity.activity);
                    if (!TextUtils.isEmpty(pkgName)) {
                        String[] arrChannel = pkgName.split("#");
                        if (arrChannel != null && arrChannel.length > 0) {
                            for (int i = 0; i < arrChannel.length; i++) {
                                String apkName = arrChannel[i];
                                if (!TextUtils.isEmpty(apkName)) {
                                    if (url.startsWith(apkName)) {
                                        // 设置Intent的Flag
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.activity.startActivity(intent);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    view.post(new NotInstalledToast(this));
                    return true;
                }
            } catch (Exception e) {
            }
            // Any exception in resolving or starting the app is swallowed. The result is then
            // false, which leaves the URL to the WebView.
            return false;
        } else {
            // A true result from PageWebViewClient consumes the link without loading it here.
            if (PageWebViewClient.openOutsideIfOtherHost(activity.activity, activity.url, url)) {
                return true;
            }
            // Loads the link manually so headers can be attached: Referer is set to the target URL
            // itself, and Gray is set to 1 only in gray mode.
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", url);
            if (SdkConfig.getInstance().isGrayMode()) {
                extraHeaders.put("Gray", "1");
            }
            view.loadUrl(url, extraHeaders);
            return true;
        }
    }
}
