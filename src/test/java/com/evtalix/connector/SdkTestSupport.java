package com.evtalix.connector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.publish.login.Screens;
import com.evtalix.connector.webview.H5WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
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
            clockHigh = Math.max(clockHigh, SystemClock.elapsedRealtime());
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
        // an earlier test's BDGameSDK.destroy() shut the tag reporter down (the app's process ends there)
        com.baidu.game.publish.base.stat.TagReporter.restartExecutor(org.robolectric.RuntimeEnvironment.getApplication());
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

    /** How far the clock got in earlier tests: it starts again each test, but SdkFacade keeps its call times in statics. */
    private static long clockHigh;

    /** Moves the paused clock on, past SdkFacade's 1000 ms guard (also past the times kept from earlier tests). */
    public static void advanceClock(long ms) {
        ms += Math.max(0, clockHigh - SystemClock.elapsedRealtime());
        SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis() + ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Logs a user in through the page's login command and the real login panel's account page (the
     * stand-in gets the account first if it has none of that name); true once the page has heard
     * LoginIResponseSuccess with the user's uid and token.
     */
    public static boolean loginWithPassword(ActivityController<GameActivity> game, String name, String pwd) throws Exception {
        Screens s = loginWithPassword(game, () -> command(game.get(), "bdgamesdk://login"), name, pwd);
        return s.until(() -> pageGot("LoginIResponseSuccess('" + server.account(name).uid + "','"
                + BDGameSDK.getLoginAccessToken() + "')"));
    }

    /** The same through any host: start asks its page or script for the login; the screens are left to the caller. */
    public static Screens loginWithPassword(ActivityController<? extends Activity> root, Runnable start, String name, String pwd) throws Exception {
        Field last = SdkFacade.class.getDeclaredField("lastLoginTime"); // static: a login in an earlier test would drop this one
        last.setAccessible(true);
        last.setLong(null, 0);
        if (server.account(name) == null) {
            server.addAccount(name, Base64Utils.encode((pwd + "bdgame").getBytes(), true), null);
        }
        Screens s = new Screens(root);
        advanceClock(1500);
        start.run();
        s.until(() -> s.top() instanceof LoginActivity && s.view("title") != null);
        s.click("title");
        s.type("login_username", name);
        s.type("login_password", pwd);
        if (!s.view("rb_privacy_agree").isSelected()) {
            s.click("rb_privacy_agree");
        }
        s.click("btn_login");
        return s;
    }
}
