/*
 * Announcement panel built with a null context; its view and data hooks are empty. Its JSBridge is
 * the object a WebView page calls into. Page scripts can open a URL in FullWebViewActivity, read
 * the user id, the SDK version and the gray-mode flag, and report a stat event. They can also
 * report a network error, which hides the WebView and shows the error view through a Handler.
 */
package com.baidu.game.publish.base.operation.view.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.game.publish.base.BaseCallback;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.operation.view.FullWebViewActivity;
import com.baidu.game.publish.base.operation.view.OperationPanel;
import com.baidu.game.publish.base.stat.StatManager;

public class BDAnnounceView extends OperationPanel {
    private Context context;
    private WebView webView;
    private View errorView;
    private boolean netError;
    private String errorUrl;
    protected BDAnnounceView() {
        super(null);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void bindData(Object data) {

    }

    public class JSBridge implements BaseCallback {
        private static final int ACTION_NET_ERROR = 2;
        /**
         * The handler is created with the no-argument constructor, so it runs messages on the
         * looper of the thread that builds the bridge. JavaScript interface calls arrive on
         * another thread, and this handler moves the view changes onto that looper.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ACTION_NET_ERROR) {
                    // WebView不显示，显示错误界面
                    if (webView != null) {
                        webView.clearCache(true);
                        webView.setVisibility(View.GONE);
                    }

                    if (errorView != null && errorView.getVisibility() != View.VISIBLE) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.launch(context, url);
        }

        @JavascriptInterface
        public String getAccessToken() {
            // The page receives SdkFacade's user id from this call.
            return SdkFacade.getInstance().getUserId() ;
        }

        @JavascriptInterface
        public String getSDKVersion() {
            return Constant.sdkVersionName ;
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return SdkConfig.getInstance().isGrayMode();
        }

        @JavascriptInterface
        public void onTag(String name) {
            StatManager.getInstance(context).trackEvent(name);
        }
        @JavascriptInterface
        public void onNetError(String url) {
            errorUrl = url ;
            if (!errorUrl.startsWith("http") && !errorUrl.startsWith("https")) {
                return;
            }
            netError = true;
            mHandler.sendEmptyMessage(ACTION_NET_ERROR);
        }
    }
}
