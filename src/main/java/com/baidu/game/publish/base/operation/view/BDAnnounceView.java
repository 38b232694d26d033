/*
 * Shows an announcement web page inside a panel, built only when bindData finds a non-empty
 * announcement URL in the float-window config. bindData inflates the layout, wires the close and
 * retry buttons, sets up the WebView and loads the URL with a Referer header (plus a Gray header
 * in gray mode), then installs clients that hide the loading view, switch to the error layout on
 * failure and route clicked links. The errorUrl and loadFailed fields are shared by the WebView
 * client, the JavaScript bridge and the retry button: failure paths set them, and retry clears
 * loadFailed and reloads errorUrl. goBack and the close button use views that bindData creates, so
 * bindData must run first.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class BDAnnounceView extends OperationPanel {
    private Activity activity;
    private WebView webView;
    private ImageView closeButton;
    private View loadingView;
    /**
     * Last URL that failed, set by onReceivedError or by the page through onNetError; retry
     * reloads it, and null means there is nothing to retry.
     */
    private String errorUrl = null;
    private View netErrorLayout = null;
    /**
     * Set when a load fails so that onProgressChanged reaching 100 does not make the hidden
     * WebView visible again; only the retry button clears it.
     */
    private boolean loadFailed = false;
    private Button retryButton;

    public BDAnnounceView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Steps back through the WebView history and, once there is none, runs the close listener,
     * which finishes the container activity. Before bindData has built the panel, webView is null
     * and this does nothing; closeButton is assigned in the same block as webView, so it is set
     * whenever webView is.
     */
    public void goBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void bindData(Object data) {
        // Without a config or announcement URL, nothing is inflated and container, webView and the
        // buttons all stay null.
        if (BaseFloatWindow.floatWindowConfig != null
                && !TextUtils.isEmpty(BaseFloatWindow.floatWindowConfig
                .getAnnounceUrl())) {
            container = (ViewGroup) View.inflate(activity,
                    ResourceUtils.getLayoutId(activity, "bd_announce_view"),
                    null);
            closeButton = (ImageView) findChildView(ResourceUtils.getId(
                    activity, "bd_web_iv_close"));
            closeButton.setOnClickListener(closeClickListener);
            loadingView = findChildView(ResourceUtils.getId(activity,
                    "float_web_view_loading"));

            netErrorLayout = (LinearLayout) findChildView(ResourceUtils.getId(
                    activity, "bd_layout_net_error"));
            retryButton = (Button) findChildView(ResourceUtils.getId(activity,
                    "bd_btn_retry"));
            // Hides the error layout and clears loadFailed before reloading, so the next progress
            // callback at 100 can show the WebView again. Unlike the first load, this reload sends
            // no extra headers.
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    netErrorLayout.setVisibility(View.GONE);
                    loadFailed = false;
                    if (errorUrl != null) {
                        webView.loadUrl(errorUrl);
                    }
                }
            });

            webView = (WebView) findChildView(ResourceUtils.getId(activity,
                    "float_web_view"));
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);// 设置是否可以执行js脚本

            webSettings.setAppCacheEnabled(true);

            webSettings.setDomStorageEnabled(true);

            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Appends the SDK version name to the default user agent after a space, so every
            // request from this view carries it.
            String ua = webSettings.getUserAgentString();
            StringBuffer sb = new StringBuffer(ua);
            sb.append(" BaiduMgame/" + Constant.sdkVersionName);
            webView.getSettings().setUserAgentString(sb.toString());

            String userAgentString = webView.getSettings().getUserAgentString();

            JSBridge jsBridge = new JSBridge();
            // Page scripts reach the JSBridge methods under this name; only methods marked
            // @JavascriptInterface are callable from them.
            webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");
            webView.setHorizontalScrollBarEnabled(false);

            webView.setVerticalScrollBarEnabled(false);
            try {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("Referer", BaseFloatWindow.floatWindowConfig
                        .getAnnounceUrl());
                if (SdkConfig.getInstance().isGrayMode()) {
                    headerMap.put("Gray","1");
                }
                webView.loadUrl(BaseFloatWindow.floatWindowConfig.getAnnounceUrl(), headerMap);
            } catch (Exception e) {
                e.printStackTrace();
            }

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The loading view hides once progress passes 85, before the page finishes.
                    // For example, at 90 the spinner goes, but the WebView is only made visible at
                    // 100, and only if no failure was recorded.
                    if (newProgress > 85) {
                        if (loadingView != null) {
                            if (loadingView.getVisibility() != View.GONE) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                    if (newProgress == 100) {
                        if (webView != null) {
                            if (webView.getVisibility() != View.VISIBLE
                                    && !loadFailed) {
                                webView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url,
                        Bitmap favicon) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);

                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {

                    // The failing URL is stored whatever its scheme, but only URLs that begin with
                    // http switch the view into the error state.
                    errorUrl = failingUrl;
                    if (errorUrl.startsWith("http")
                            || errorUrl.startsWith("https")) {
                        loadFailed = true;
                        if (webView != null) {
                            webView.clearCache(true);

                        }
                        view.setVisibility(View.GONE);
                        if (netErrorLayout != null) {
                            if (netErrorLayout.getVisibility() != View.VISIBLE) {
                                netErrorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        super.onReceivedError(view, errorCode, description,
                                failingUrl);
                    }

                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view,
                        HttpAuthHandler handler, String host, String realm) {
                    // Tells the handler to answer the auth challenge with credentials the WebView
                    // already has stored for this host.
                    handler.useHttpAuthUsernamePassword();
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }

                @Override
                public void onReceivedSslError(WebView view,
                        SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load, so such a page fails rather than
                    // being shown.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                        String url) {
                    // Links with non-http schemes are treated as app links. With no activity to
                    // handle them, a toast is shown and the link is consumed. Otherwise the app is
                    // started only when the URL starts with one of the channel prefixes. Any other
                    // case, or any exception, returns false and leaves the link to the WebView.
                    if (!url.startsWith("http") && !url.startsWith("https")) {

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            if (intent.resolveActivity(activity
                                    .getPackageManager()) == null) {
                                // Posted through the view so that the toast is shown on the view's
                                // thread.
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "应用未安装",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });

                                return true;
                            }
                            String whiteChannel = SdkFacade.getInstance()
                                    .getChannel(activity);
                            if (!TextUtils.isEmpty(whiteChannel)) {
                                String[] channels = whiteChannel.split("#");
                                if (channels != null && channels.length > 0) {
                                    for (int i = 0; i < channels.length; i++) {
                                        String channel = channels[i];
                                        if (!TextUtils.isEmpty(channel)) {
                                            if (url.startsWith(channel)) {
                                                activity.startActivity(intent);
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                        return false;
                    } else {
                        // When the helper reports that it handled the link, loading stops here.
                        // Otherwise the link is loaded in this view with itself as Referer, and
                        // true is returned because the view starts that load by hand.
                        if (PageWebViewClient.openOutsideIfOtherHost(activity,
                                BaseFloatWindow.floatWindowConfig.getAnnounceUrl(), url)) {
                            return true;
                        }
                        Map<String, String> headerMap = new HashMap<String, String>();
                        headerMap.put("Referer", url);
                        if (SdkConfig.getInstance().isGrayMode()) {
                            headerMap.put("Gray","1");
                        }
                        view.loadUrl(url, headerMap);
                        return true;
                    }
                }
            });

        }
    }

    /**
     * Methods that page scripts can call. WebView runs them on its own background thread, so
     * changes to views go through mHandler, which is bound to the looper of the thread that
     * creates the bridge, the one running bindData.
     */
    public class JSBridge implements BaseCallback {

        private static final int ACTION_NET_ERROR = 2;

        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Applies the same error state as onReceivedError: clears the cache, hides the
                // WebView and shows the error layout.
                case ACTION_NET_ERROR:
                    if (webView != null) {
                        webView.clearCache(true);
                        webView.setVisibility(View.GONE);
                    }
                    if (netErrorLayout != null) {
                        if (netErrorLayout.getVisibility() != View.VISIBLE) {
                            netErrorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        };

        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.launch(activity, url);
        }

        @JavascriptInterface
        public String getAccessToken() {
            // Returns the user id from SdkFacade under the name of an access token.
            return SdkFacade.getInstance().getUserId();
        }

        @JavascriptInterface
        public void onNetError(String errorUrl) {
            // Always records the URL for retry. For http URLs, loadFailed is set right away on the
            // bridge thread, so a progress callback arriving before the handler runs cannot show
            // the page again.
            BDAnnounceView.this.errorUrl = errorUrl;
            if (BDAnnounceView.this.errorUrl.startsWith("http")
                    || BDAnnounceView.this.errorUrl.startsWith("https")) {
                loadFailed = true;
                mHandler.sendEmptyMessage(ACTION_NET_ERROR);
            }

        }

        @JavascriptInterface
        public void onTag(String event) {
            // Passes the page's event name to StatManager unchanged.
            StatManager.getInstance(activity).trackEvent(event);
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return Constant.sdkVersionName;
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            // Gives the page the same gray-mode flag that decides whether the Gray header is sent.
            return SdkConfig.getInstance().isGrayMode();
        }

    }

    /**
     * Closes the panel by finishing the container activity held by OperationManager's task
     * manager. Any exception during that lookup or finish is printed, and the panel stays open.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                OperationManager.getInstance().getTaskManager().getContainerActivity()
                        .finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
