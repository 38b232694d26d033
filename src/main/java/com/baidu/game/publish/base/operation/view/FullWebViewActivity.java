/*
 * Runs a full-screen, transparent WebView screen that loads a URL given in its launch intent and
 * offers close, back and retry controls. launch builds the intent, and onCreate sets orientation
 * and system-bar flags before calling the view setup method. That method wires the WebView, a
 * page-script bridge and a FullWebViewClient that reads and writes this activity's fields
 * directly. Load errors from the client or from page script set netError and failedUrl and swap
 * the WebView for an error layout. Retry clears that state and reloads the failed URL.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.utils.ActivityUtils;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.SoftKeyboardAdjuster;
import com.baidu.game.publish.base.utils.UrlUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.LoginAwareActivity;

public class FullWebViewActivity extends LoginAwareActivity
        implements View.OnClickListener {

    WebView webView;
    private LayoutInflater inflater;
    private ImageView closeButton;
    private ImageView backButton;
    private View loadingView;
    private View toastView;
    /**
     * Start URL from the "URL" extra. It is also handed to the client as the reference for its
     * cross-host link check.
     */
    String url = null;
    /**
     * Last failed URL, written by both the client and the bridge, and reloaded by the retry
     * button.
     */
    String failedUrl = null;
    View netErrorLayout = null;
    /**
     * Set on a load error and cleared by retry; while it is true, reaching 100% progress does not
     * reshow the WebView over the error layout.
     */
    boolean netError = false;
    private Button retryButton;
    /**
     * Always this activity. It is assigned in onCreate before view setup, which uses it to look up
     * the loading view.
     */
    Activity activity;

    /**
     * Moves bridge requests onto the main thread. What 1 shows the back button and 0 hides it; 2
     * clears the WebView cache, hides the WebView and shows the error layout. Any other code is
     * ignored.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && backButton != null)
                backButton.setVisibility(View.VISIBLE);
            else if (msg.what == 0 && backButton != null)
                backButton.setVisibility(View.INVISIBLE);
            else if (msg.what == 2) {
                if (webView != null) {
                    webView.clearCache(true);
                    webView.setVisibility(View.GONE);
                }
                if (netErrorLayout != null) {
                    if (netErrorLayout.getVisibility() != View.VISIBLE)
                        netErrorLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    };

    /**
     * Exposed to page script as BaiduMobileGameJsBridge. Its methods are called on a WebView
     * thread rather than the UI thread, so view changes go through uiHandler.
     */
    public class JSBridge implements BaseCallback {

        @JavascriptInterface
        public String getAccessToken() {
            // Answers with the SDK user id under this method name.
            return SdkFacade.getInstance().getUserId();
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return Constant.sdkVersionName;
        }

        @JavascriptInterface
        public void showBackButton(boolean show) {
            uiHandler.sendEmptyMessage(show ? 1 : 0);
        }

        @JavascriptInterface
        public void onTag(String tag) {
            StatManager.getInstance(FullWebViewActivity.this).trackEvent(tag);
        }

        @JavascriptInterface
        public void onNetError(String failedUrl) {
            // The URL is stored even when it is rejected. Only values starting with "http" raise
            // the error view: "about:blank" is stored but shows nothing.
            FullWebViewActivity.this.failedUrl = failedUrl;
            if (!FullWebViewActivity.this.failedUrl.startsWith("http")
                    && !FullWebViewActivity.this.failedUrl
                    .startsWith("https"))
                return;

            netError = true;
            uiHandler.sendEmptyMessage(2);
            return;
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return SdkConfig.getInstance().isGrayMode();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            finish();
        } else if (v == backButton) {
            // With no page history the back button closes the screen like the close button;
            // otherwise it steps back one page.
            if (!webView.canGoBack())
                finish();
            else
                webView.goBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Recomputes cached display values after rotation or a size change.
        DisplayUtils.refresh(getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url2 = getIntent().getStringExtra("URL");
        // An empty or missing extra leaves url unchanged.
        if (!TextUtils.isEmpty(url2))
            url = url2;
        if (getIntent().getBooleanExtra("PORTRAIT", false)) {
            // Android 8.0 上透明或浮动窗口不设置屏幕方向
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
                    || !ActivityUtils.isTranslucentOrFloating(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // From Lollipop on, both the status and navigation bars are hidden in sticky immersive
        // mode, so a swipe reveals them only briefly. On Jelly Bean through KitKat only the status
        // bar is hidden, and older versions keep both bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            } else {
                int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        }
        // Transparent window background, so nothing shows behind the page while it loads.
        getWindow().setBackgroundDrawableResource(ResourceUtils.getDrawableId(getBaseContext(),
                "bdp_transparent"));
        setContentView(ResourceUtils.getLayout(getBaseContext(), "bdp_full_webview"));

        SoftKeyboardAdjuster.attach(this);
        inflater = LayoutInflater.from(this);

        // Must be set before the next call, which uses this field for a view lookup.
        activity = this;

        // Builds the views and starts loading. It must run after setContentView and after inflater
        // and activity are assigned.
        unregisterLoginListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is destroyed only when the screen is really closing, so a pause for another
        // screen keeps the page.
        if (isFinishing()) {
            webView.destroy();
        }
    }

    // 初始化控件与 WebView，并加载 url
    private void unregisterLoginListener() {
        closeButton = (ImageView) findViewById(
                ResourceUtils.getId(this, "bd_web_iv_close"));
        backButton = (ImageView) findViewById(
                ResourceUtils.getId(this, "bd_iv_web_back"));
        loadingView = findViewById(ResourceUtils.getId(activity, "float_web_view_loading"));

        toastView = inflater
                .inflate(
                        ResourceUtils.getLayout(this, "bdp_floatview_custom_toast"),
                        null);
        TextView textView = (TextView) toastView
                .findViewById(ResourceUtils.getId(this, "textView"));

        netErrorLayout = (LinearLayout) findViewById(
                ResourceUtils.getId(this, "bd_layout_net_error"));
        retryButton = (Button) findViewById(
                ResourceUtils.getId(this, "bd_btn_retry"));
        // Hides the error layout and clears netError before reloading. The WebView itself becomes
        // visible again only when the reload reaches 100% progress.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                netErrorLayout.setVisibility(View.GONE);
                netError = false;
                if (failedUrl != null)
                    webView.loadUrl(failedUrl);
            }
        });

        webView = (WebView) findViewById(
                ResourceUtils.getId(this, "float_web_view"));

        // JavaScript and DOM storage are enabled for the page and bridge. A text zoom of 100 keeps
        // page text at its designed size whatever the system font scale.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextZoom(100);
        JSBridge bridge = new JSBridge();
        webView.addJavascriptInterface(bridge, "BaiduMobileGameJsBridge");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 90% the loading view is already hidden, but the WebView stays hidden until
                // progress reaches 100.
                if (newProgress > 85) {
                    if (loadingView != null
                            && loadingView.getVisibility() != View.GONE)
                        loadingView.setVisibility(View.GONE);
                }
                if (newProgress == 100) {
                    if (webView != null) {
                        if (webView.getVisibility() != View.VISIBLE
                                && !netError) {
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
        // The client keeps a reference to this activity and sets its error fields.
        webView.setWebViewClient(new FullWebViewClient(this));
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Loading starts only after the bridge and both clients are attached, so the first page
        // can call the bridge and its errors reach the client.
        webView.loadUrl(url);
        // Forces a full-size window and turns off the enter animation.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        overridePendingTransition(0, 0);
    }

    public static void launch(Context context, String url) {
        launch(context, url, false);
    }

    public static void launch(Context context, String url, boolean isPortrait) {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        // A null url adds no extra; a non-null one is first passed through UrlUtils.buildUrl.
        if (url != null)
            intent.putExtra("URL", UrlUtils.buildUrl(context, url));
        intent.putExtra("PORTRAIT", isPortrait);
        // Needed because the caller's context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public ViewControllerManager getSession() {
        return null;
    }
}
