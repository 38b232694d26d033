/*
 * Configures one WebView page for a level of BrowserView's stack, wiring a navigation client, a
 * chrome client and shared settings in the constructor. SDKFunction sees each link first; any link
 * it leaves is loaded in this same view. New-window and close-window requests are forwarded, with
 * this page's level, to the listener BrowserView sets. setWindowchangeListener must therefore come
 * before any window request, since a null listener falls back to default behaviour. The first
 * finished page while a shared GameApplication flag is set schedules sdkFun.recoveryWebViewAlpha,
 * and JavaScript alerts and confirms appear as native dialogs.
 */
package com.evtalix.connector.webview;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtalix.connector.GameActivity;
import com.evtalix.connector.GameApplication;
import com.evtalix.connector.util.AppPackageInfo;
import com.evtalix.connector.util.H5GameLog;

import java.io.InputStream;

public class H5WebView extends WebView {

	/**
	 * Stays 0 with the one-argument constructor; it is passed back to the listener so BrowserView
	 * knows which page called, and it prefixes every log line.
	 */
	private int mLevel = 0;

	private final GameActivity mAct;

	private BrowserView.WindowchangeListener mListener;

	public void setWindowchangeListener(BrowserView.WindowchangeListener listener) {
		mListener = listener;
	}

	/**
	 * While this is false, both shouldInterceptRequest overrides return the superclass result for
	 * every request.
	 */
	private static final boolean isShouldInterceptRequest = false;

	public H5WebView(final GameActivity act) {
		super(act);
		mAct = act;
		initWebViewClient(new SDKFunction(act, this));
		initWebChromeClient();
		setClickable(true);
		initSetting();
	}

	public H5WebView(final GameActivity act, final int level) {
		super(act);
		mAct = act;
		mLevel = level;
		initWebViewClient(new SDKFunction(act, this));
		initWebChromeClient();
		setClickable(true);
		initSetting();
	}

	private void initWebViewClient(final SDKFunction sdkFun) {
		setWebViewClient(new WebViewClient() {
			// Returns true whether or not SDKFunction claims the link, telling the WebView the
			// navigation was handled here; unclaimed links are then loaded into this view
			// explicitly.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				H5GameLog.showLogD(mLevel+" shouldOverrideUrlLoading -> url:" + url);

				if (sdkFun.shouldOverrideUrlLoading(url)) {
					return true;
				}

				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				H5GameLog.showLogD(mLevel+" onLoadResource -> url:" + url);
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				H5GameLog.showLogD(mLevel+" onPageStarted -> url:" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				H5GameLog.showLogD(mLevel+" onPageFinished -> url:" + url);
				// The flag is static in GameApplication and shared by every H5WebView, so only the
				// first page finish while it is set schedules recovery, 5000 ms later. Clearing it
				// at once stops later finishes at any level from scheduling it again.
				if (GameApplication.isFirstOnPageFinished) {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							sdkFun.recoveryWebViewAlpha();
						}
					}, 5000);
					GameApplication.isFirstOnPageFinished = false;
				}
				super.onPageFinished(view, url);
			}

			// API 21 and later call the WebResourceRequest overload, older releases call the
			// String one; a null result lets the WebView fetch the resource itself.
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				H5GameLog.showLogD(mLevel+" shouldInterceptRequest called");
				if (isShouldInterceptRequest) {
					return getWebResourceResponse(request.getUrl().toString());
				}
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				H5GameLog.showLogD(mLevel+" shouldInterceptRequest [old] -> url:" + url);
				if (isShouldInterceptRequest) {
					return getWebResourceResponse(url);
				}
				return super.shouldInterceptRequest(view, url);
			}

			private WebResourceResponse getWebResourceResponse(String url) {
				String urlPath;
				if (url.startsWith("https://")) {
					urlPath = url.replace("https://", "");
				} else if (url.startsWith("http://")) {
					urlPath = url.replace("http://", "");
				} else {
					return null;
				}
				H5GameLog.showLogD(mLevel+" WebResourceRequest replace urlPath -> " + urlPath);
				int j = urlPath.indexOf("?", urlPath.lastIndexOf("/"));
				String assetsPath = null;
				if (j >= 0) {
					assetsPath = urlPath.substring(0, j);
				} else {
					assetsPath = urlPath;
				}
				try {

					AssetManager assetManager = H5WebView.this.getContext().getAssets();
					InputStream in = assetManager.open(assetsPath);
					H5GameLog.showLogI(mLevel+" WebResourceRequest in.available() -> " + in.available());
					H5GameLog.showLogI(mLevel+" WebResourceRequest assetsPath -> " + assetsPath);
					return new WebResourceResponse("application/x-javascript", "utf-8", in);
				} catch (Exception e) {
					H5GameLog.showLogE(mLevel+" WebResourceRequest IOException -> " + e.toString());
					e.printStackTrace();
				}
				return null;
			}
		});
	}

	private void initWebChromeClient() {
		setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView webView, int progress) {
				super.onProgressChanged(webView, progress);
				H5GameLog.showLogD(mLevel+" onProgressChanged -> progress = "+ progress);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				H5GameLog.showLogD(mLevel+" onCreateWindow isDialog = " + isDialog + " isUserGesture = " + isUserGesture + " Message = " + resultMsg.toString());

				// A dialog window, a missing listener or a declining listener gets
				// WebChromeClient's default, which creates no window. A true answer means
				// BrowserView has already built the next level and sent resultMsg.
				if (isDialog) {
					return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
				} else {
					if (mListener == null) {
						return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
					} else {
						if (mListener.onShowWebView(mLevel,resultMsg)) {
							return true;
						} else {
							return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
						}
					}
				}
			}

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				H5GameLog.showLogD(mLevel+" onCloseWindow");
				if (mListener != null) {
					mListener.onCloseWebView(mLevel);
				}
			}

			// Returning true takes over the alert, so the page waits until result.confirm; the
			// dialog cannot be cancelled, which leaves OK as the only way out.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				b.setCancelable(false);
				b.create().show();

				return true;
			}

			// Like the alert, returning true leaves the page waiting until one of the handlers
			// below settles result.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
				b.setMessage(message);
				b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				// Cancel, or dismissing this cancelable dialog by back, leads to result.cancel.
				b.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				b.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				b.create().show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
				return super.onJsBeforeUnload(view, url, message, result);
			}
		});
	}

	private void initSetting() {
		getSettings().setDisplayZoomControls(false);
		// 设置编码格式
		getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置用户代理

		final String userAgentString = getSettings().getUserAgentString();

		H5GameLog.showLogW("userAgentString:"+userAgentString);

		// The tag is appended to the stock user agent rather than replacing it, so servers still
		// see the normal browser string first.
		getSettings().setUserAgentString(userAgentString + generateUniqueUserAgent());

		H5GameLog.showLogW("userAgentString New:"+getSettings().getUserAgentString());

		getSettings().setUseWideViewPort(true);
		getSettings().setJavaScriptEnabled(true);            	// support javascript
		getSettings().setSupportMultipleWindows(false);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setDatabaseEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setGeolocationEnabled(true);
		getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		// getDir with mode 0 (Context.MODE_PRIVATE) creates the directory under the app's private
		// data if it is missing.
		getSettings().setAppCachePath(mAct.getDir("appcache", 0).getPath());
		getSettings().setDatabasePath(mAct.getDir("databases", 0).getPath());
		getSettings().setGeolocationDatabasePath(mAct.getDir("geolocation", 0).getPath());
		getSettings().setAllowFileAccess(true);

        // Scripts on file: pages may not read other files or other origins, even though file
        // access itself is enabled.
        getSettings().setAllowUniversalAccessFromFileURLs(false);

		getSettings().setAllowFileAccessFromFileURLs(false);

		// Before API 21, cookies are persisted through CookieSyncManager, which must be created
		// before getInstance is used; from 21 on, CookieManager syncs by itself.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(mAct);
			CookieSyncManager.getInstance().sync();
			CookieSyncManager.getInstance().startSync();
		}
	}

	/**
	 * Builds " QMH5GAME-<prefix>/1.0 (targetSdkVersion <t>; PackageName <p>; VersionCode <c>;
	 * VersionName <n>; ) " with a leading space to separate it from the stock agent. Its values
	 * are read from GameApplication and AppPackageInfo on each call.
	 */
	private String generateUniqueUserAgent() {
		StringBuilder userAgent = new StringBuilder();
		userAgent.append(" QMH5GAME-").append(GameApplication.getJavascriptPrefix()).append("/1.0 (");
		userAgent.append("targetSdkVersion ").append(AppPackageInfo.getTargetSdkVersion()).append("; ");
		userAgent.append("PackageName ").append(AppPackageInfo.getPackageName()).append("; ");
		userAgent.append("VersionCode ").append(AppPackageInfo.getVersionCode()).append("; ");
		userAgent.append("VersionName ").append(AppPackageInfo.getVersionName()).append("; ");
		userAgent.append(") ");
		H5GameLog.showLogI("generateUniqueUserAgent:"+userAgent.toString());
		return userAgent.toString();
	}


}
