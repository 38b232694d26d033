package com.evtalix.connector;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.evtalix.connector.webview.H5WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.SdkServerStandIn;

/** Test helper: the server stand-in, the SDK pointed at it, the game started as Robolectric starts it. */
public final class SdkTestSupport {
    public static SdkServerStandIn server;

    private SdkTestSupport() {
    }

    /** Starts the stand-in (once per test) and points the SDK's server settings at it. */
    public static SdkServerStandIn startServer() throws Exception {
        server = new SdkServerStandIn();
        server.start();
        pointSdkAt(server);
        return server;
    }

    public static void pointSdkAt(SdkServerStandIn s) {
        Constant.defaultPassportUrl = s.passportUrl();
        Constant.payUrl = s.payUrl();
        Constant.bdPlatformAnalyticsUrl = s.analyticsUrl();
        OperationConfig.callUrl = s.operationUrl();
        Constant.updateDefaultURL();
    }

    /** Lets the main looper run, and the clock go on, until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static boolean pageGot(String call) {
        return RecordingWebView.LOADED.contains("javascript:BDGameSDK" + call);
    }

    /** Starts GameActivity and waits for the SDK's init callback to reach the page. */
    public static ActivityController<GameActivity> startGame() {
        RecordingWebView.LOADED.clear();
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> pageGot("InitSDKCallbackInitFinishedSuccess()") || pageGot("InitSDKCallbackInitFinishedFail()"), 15000);
        return c;
    }

    public static H5WebView webView(GameActivity activity) {
        return (H5WebView) ((android.view.ViewGroup) activity.bvF.getChildAt(0)).getChildAt(0);
    }

    /** Sends a page command (bdgamesdk://...) through the page's WebViewClient, as the page's navigation would. */
    public static boolean command(GameActivity activity, String url) {
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, url);
    }

    /** Moves the paused clock on, past SdkFacade's 1000 ms guard. */
    public static void advanceClock(long ms) {
        SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis() + ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
