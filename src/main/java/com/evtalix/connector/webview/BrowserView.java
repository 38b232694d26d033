/*
 * Keeps a stack of H5WebView pages, indexed by level, inside one transparent frame, and builds
 * level 0 at construction. When a page asks for a new window, the next level is built, handed back
 * through the WebView transport message, and the page that asked is hidden. When a page closes,
 * the level below is shown again and the closing page is taken out of the layout. loadUrl, goBack,
 * the lifecycle calls and setAlpha all walk webViewList from the top down, so this one list drives
 * both navigation and lifecycle forwarding.
 */
package com.evtalix.connector.webview;

import android.graphics.PixelFormat;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evtalix.connector.GameActivity;
import com.evtalix.connector.util.H5GameLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用WebView的栈维护方式进行浏览器的框架方式
 */
public class BrowserView extends FrameLayout {
	/**
	 * Field initializers run only after the FrameLayout constructor returns, so any override
	 * reached during super construction sees null here; hence the null guards in every method.
	 */
	private List<H5WebView> webViewList = new ArrayList<>();

	public BrowserView(final GameActivity act) {
		super(act, null);
		setBackgroundColor(0x00000000);
		act.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		buildH5WebView(act, 0);
	}

	/**
	 * webViewList.add(level, ...) throws unless level is at most the current size. The listener's
	 * callbacks use the level passed in by the page (its mLevel), not this method's parameter.
	 */
	private H5WebView buildH5WebView(final GameActivity act, final int level) {
		if (webViewList == null) { // 初始化
			webViewList = new ArrayList<H5WebView>();
		}
		final WindowchangeListener listener = new WindowchangeListener() {
			public boolean onShowWebView(int level, Message resultMsg) {

				H5GameLog.showLogI("WindowchangeListence - onShowWebView level:" + level);

				if (webViewList != null) {

					final H5WebView current = buildH5WebView(act, level + 1);

					// The message's obj is the transport the WebView passed to onCreateWindow;
					// putting the new page into it and sending the message makes the new window
					// load into that page.
					WebView.WebViewTransport tra = (WebView.WebViewTransport) resultMsg.obj;
					tra.setWebView(current);
					resultMsg.sendToTarget();

					webViewList.get(level).setVisibility(View.GONE);
					webViewList.add(current);
					return true;
				} else {
					return false;
				}
			}

			public boolean onCloseWebView(int level) {
				H5GameLog.showLogI("WindowchangeListence - onCloseWebView level:" + level);

				if (webViewList != null && webViewList.size() >= (level + 1) ) {
					int last = level - 1;
					if (last >= 0) {
						webViewList.get(last).setVisibility(View.VISIBLE);
					}

					// Detaches the page from the frame only; its entry stays in webViewList, so
					// loadUrl, lifecycle and setAlpha calls still reach it.
					BrowserView.this.removeView(webViewList.get(level));

					return true;
				} else {
					return false;
				}
			}
		};
		H5WebView webView = new H5WebView(act, level);
		webView.setWindowchangeListener(listener);
		if (level == 0) {
			webView.setAlpha(0.01f);
		}
		webView.setVisibility(View.VISIBLE);
		webViewList.add(level, webView);

		FrameLayout.LayoutParams display = new FrameLayout.LayoutParams(-1, -1);
		display.gravity = Gravity.CENTER;
		addView(webView, display);

		return webView;
	}

	public void loadUrl(String url) {
		if (webViewList == null || webViewList.size() == 0) {
			return;
		} else {
			// 加载所有可见的view
			for (int i = webViewList.size(); i > 0; i--) {
				final H5WebView view = webViewList.get(i - 1);
				if (view.getVisibility() == View.VISIBLE) {
					view.loadUrl(url);
				}
			}
		}
	}

	/**
	 * The first visible page with history, counting from the top, goes back one step and returns
	 * true. A visible page with no history shows the level below and leaves the frame, except
	 * level 0, and the next loop pass checks the page it revealed. A result of false means no page
	 * could go back.
	 */
	public boolean goBack() {
		if (webViewList == null ||webViewList.size() == 0) {
			return false;
		} else {

			for (int i = webViewList.size() - 1; i >= 0; i--) {
				H5WebView view = webViewList.get(i);

				if (view.getVisibility() == View.VISIBLE) {
					if (view.canGoBack()) {
						view.goBack();
						return true;
					} else {
						int last = i - 1;
						if (last >= 0) {
							webViewList.get(last).setVisibility(View.VISIBLE);
						}
						if (i > 0) {
							BrowserView.this.removeView(view);
						}
					}
				}
			}
			return false;
		}
	}

	public void onResume()
	{
		if (webViewList == null || webViewList.size() == 0) {
			return;
		} else {
			for (int i = webViewList.size(); i > 0; i--) {
				H5WebView view = webViewList.get(i - 1);
				view.onResume();
			}
		}
	}
	public void onPause()
	{
		if (webViewList == null || webViewList.size() == 0) {
			return;
		} else {
			for (int i = webViewList.size(); i > 0; i--) {
				H5WebView view = webViewList.get(i - 1);
				view.onPause();
			}
		}
	}

	public void onDestroy()
	{
		if (webViewList == null || webViewList.size() == 0) {
			return;
		} else {
			for (int i = webViewList.size(); i > 0; i--) {
				H5WebView view = webViewList.get(i - 1);
				view.destroy();
			}
		}
	}

	/**
	 * Leaves the frame's own alpha alone and instead gives each page the value 500 ms later
	 * through that page's queue. This is how level 0 leaves the 0.01 alpha it was built with.
	 */
	@Override
	public void setAlpha(final float alpha) {
		if (webViewList == null) {
			return;
		} else {
			final int length = webViewList.size();
			if (length == 0)
				return;
			for (int i = length; i > 0; i--) {
				final H5WebView view = webViewList.get(i - 1);
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setAlpha(alpha);
						H5GameLog.showLogD("executed recoveryWebViewAlpha setAlpha -> view.getId:"+ view.getId());
					}
				}, 500);
			}
		}
	}

	public interface WindowchangeListener {
		abstract boolean onShowWebView(int level, Message resultMsg);
		abstract boolean onCloseWebView(int level);
	}
}
