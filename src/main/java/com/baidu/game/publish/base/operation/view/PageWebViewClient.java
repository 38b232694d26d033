/*
 * Drives the page shown in a BDFloatWebView. It tracks whether the current load has finished and
 * starts a timer for each new load. When an http(s) load fails, it swaps the web view for the
 * network-error view. It also decides where each clicked link goes: links to the bridged page's
 * host reload in place with extra headers, links to other hosts and matching app schemes go to
 * outside activities, and anything else is left to the WebView. The pageLoaded flag and the single
 * timeout handler are shared across loads, so each new load resets both.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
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

class PageWebViewClient extends WebViewClient {

    final BDFloatWebView floatWebView;

    boolean pageLoaded = false;

    /**
     * Bound to the main looper, so the timeout task runs on the UI thread whichever thread posts
     * it.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    PageWebViewClient(BDFloatWebView floatWebView) {
        this.floatWebView = floatWebView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        pageLoaded = true;
        String title = webView.getTitle();// 获取H5页面中的<title>
        // A page without a title gives null, which becomes an empty string so the previous title
        // is cleared rather than kept.
        if (title == null) {
            title = "";
        }
        floatWebView.titleView.setText(title);
    }

    @Override
    public void onPageStarted(WebView view, String s, Bitmap bitmap) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.getCookie(s);
        super.onPageStarted(view, s, bitmap);
        // Event tag 76 is reported at once for every page start, including in-place reloads of
        // same-host links.
        TagReporter.reportNow(floatWebView.activity, EventTag.create(76));
        pageLoaded = false;
        // Clearing all pending callbacks first leaves only this load's timer, so a slow earlier
        // page cannot time out the current one.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new PageLoadTimeoutTask(this, view, s), 8000);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // The URL is stored even when it is not http(s), but such failures return early, keep the
        // error view hidden and skip the super call.
        floatWebView.failedUrl = failingUrl;
        if (!floatWebView.failedUrl.startsWith("http")
                && !floatWebView.failedUrl.startsWith("https")) {
            return;
        } else {
            floatWebView.loadFailed = true;
            if (floatWebView.webView != null) {
                floatWebView.webView.clearCache(true);
            }
            view.setVisibility(View.GONE);
            if (floatWebView.netErrorView != null
                    && floatWebView.netErrorView.getVisibility() != View.VISIBLE) {
                floatWebView.netErrorView.setVisibility(View.VISIBLE);
            }
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        handler.useHttpAuthUsernamePassword();
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load, so no page with an SSL error is shown.
        handler.cancel();
    }

    /**
     * A link to a host other than the bridged page's opens outside it, in whatever app views it;
     * true when it did.
     */
    static boolean openOutsideIfOtherHost(Activity activity, String pageUrl, String url) {
        // With no page URL the host stays null and every link counts as another host.
        String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        // Hosts compare without case, so a page host "a.b" and a link host "A.B" keep the link
        // inside.
        if (pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
            return false;
        }
        // True is returned even if no activity could start, because the exception is dropped.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http") || url.startsWith("https")) {
            if (openOutsideIfOtherHost(floatWebView.activity, floatWebView.referer, url)) {
                return true;
            }
            // Same-host links are loaded here rather than by returning false so custom headers go
            // along: Referer set to the link itself, plus "Gray: 1" in gray mode.
            Map<String, String> loadHeader = new HashMap<String, String>();
            loadHeader.put("Referer", url);
            if (SdkConfig.getInstance().isGrayMode()) {
                loadHeader.put("Gray", "1");
            }
            view.loadUrl(url, loadHeader);
            return true;
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no app can handle the link, an AppNotInstalledToast task is posted to the
                // view's thread and the link is consumed.
                if (intent.resolveActivity(floatWebView.activity.getPackageManager()) == null) {
                    view.post(new AppNotInstalledToast(this));
                    return true;
                } else {
                    String protocols = SdkFacade.getInstance().getChannel(floatWebView.activity);
                    if (!TextUtils.isEmpty(protocols)) {
                        String[] protocolArray = protocols.split("#");
                        if (protocolArray != null && protocolArray.length > 0) {
                            for (int i = 0; i < protocolArray.length; i++) {
                                String appProtocol = protocolArray[i];
                                if (!TextUtils.isEmpty(appProtocol)
                                        && url.startsWith(appProtocol)) {
                                    floatWebView.activity.startActivity(intent);
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // Reached for unlisted schemes or after an exception, letting the WebView try the URL
        // itself.
        return false;
    }

}
