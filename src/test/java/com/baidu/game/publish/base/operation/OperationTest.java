/*
 * Robolectric tests of the floating button that appears after login and of the web pages it opens.
 * Each test starts the test server and the game activity and logs in through SdkTestSupport. It
 * then presses the button, reads the container's WebView through its shadow and calls the page's
 * JavaScript bridge object directly. Robolectric only records started activities, so
 * openFromButton builds the requested container from the recorded intent and keeps its controller
 * in centre for teardown. Checks run against the static float window config, recorded loads and
 * intents, the clipboard, toasts, dialogs and recorded stat events.
 */
package com.baidu.game.publish.base.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;
import com.baidu.game.publish.base.operation.view.BDFloatWebView;
import com.baidu.game.publish.base.operation.view.BaseFloatWindow;
import com.baidu.game.publish.base.operation.view.FullWebViewActivity;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.publish.dialog.WebAgreementDialog;
import com.baidu.game.publish.login.Screens;
import com.baidu.mobstat.StatService;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.R;
import com.evtalix.connector.RecordingWebView;
import com.evtalix.connector.SdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class OperationTest {
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    /**
     * Set only by openFromButton. JUnit builds a new instance per test, so it stays null in tests
     * that never open the container, and stop skips it.
     */
    private ActivityController<BDContainerActivity> centre;

    @Before
    public void start() throws Exception {
        SdkTestSupport.startServer();
        controller = SdkTestSupport.startGame();
        game = controller.get();
    }

    @After
    public void stop() {
        if (centre != null) centre.pause().stop().destroy(); // the SDK keeps its container until it goes
        SdkTestSupport.server.stop();
    }

    /** Logs in through the page and the login panel; the page's login success loads the float data and shows the button. */
    private void logIn() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "op_user", "pw123456"));
    }

    /** Logs in, then clicks (or long-presses) the float button and starts the container it asks for. */
    private BDContainerActivity openFromButton(boolean longPress) throws Exception {
        logIn();
        // perform(Long)Click returns true only when a listener handled the press, so this also
        // proves the button has one.
        assertTrue(longPress ? floatButton(game).performLongClick() : floatButton(game).performClick());
        // Takes the intent the button fired; Robolectric does not start it, so the next lines
        // launch the container from it by hand.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(BDContainerActivity.class.getName(), next.getComponent().getClassName());
        centre = Robolectric.buildActivity(BDContainerActivity.class, next).setup();
        return centre.get();
    }

    /**
     * Returns the first ImageView directly under the content frame, or null when there is none,
     * which the destroy test relies on.
     */
    static ImageView floatButton(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) return (ImageView) content.getChildAt(i);
        }
        return null;
    }

    @Test
    public void floatWindowDataArrivesAfterLogin() throws Exception {
        logIn();
        String uid = SdkTestSupport.server.account("op_user").uid;
        // The config's URLs are built on the test server's base URL, and the centre URL carries
        // the logged-in account's uid as a query parameter.
        assertEquals(SdkTestSupport.server.getBaseUrl() + "/op/center?uid=" + uid, BaseFloatWindow.floatWindowConfig.getUrl());
        assertEquals(SdkTestSupport.server.getBaseUrl() + "/op/announce", BaseFloatWindow.floatWindowConfig.getAnnounceUrl());
        assertEquals(1, BaseFloatWindow.floatWindowConfig.getUnread());
    }

    @Test
    public void floatButtonOpensTheUserCentre() throws Exception {
        WebView page = openFromButton(false).findViewById(R.id.float_web_view);
        assertEquals(BaseFloatWindow.floatWindowConfig.getUrl(), shadowOf(page).getLastLoadedUrl());
        // the page's bridge: its token, then closing the user centre
        BDFloatWebView.JSBridge bridge = (BDFloatWebView.JSBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
        assertEquals(AccountManager.getInstance().getAccessToken(), bridge.getAccessToken());
        followLinks(page);
        // the full-screen page it opens follows links the same way
        bridge.openFullWebView(SdkTestSupport.server.getBaseUrl() + "/op/full");
        // openFullWebView fires an intent from the container rather than loading in place; it is
        // built into a full-screen activity here so its WebView client can be checked too.
        Intent full = shadowOf(centre.get()).getNextStartedActivity();
        followLinks(Robolectric.buildActivity(FullWebViewActivity.class, full).setup().get().findViewById(R.id.float_web_view));
        // Closing through the bridge must finish the container activity.
        bridge.closeFloatView();
        assertTrue(centre.get().isFinishing());
    }

    /**
     * A link to the page's own host loads in the bridged page; one to another host opens outside it.
     * A certificate error cancels the load.
     */
    private void followLinks(WebView page) {
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A one-element array so the anonymous handler can record the cancel call.
        boolean[] cancelled = {false};
        client.onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
        String own = SdkTestSupport.server.getBaseUrl() + "/op/next";
        // A link to the test server's own host is handled by loading it in the same WebView, so
        // the last loaded URL changes to it.
        assertTrue(client.shouldOverrideUrlLoading(page, own));
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        // A link to another host is also reported as handled, but the page keeps its URL and an
        // ACTION_VIEW intent for the link is started instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://other.example/event"));
        assertEquals(own, shadowOf(page).getLastLoadedUrl());
        Intent out = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.example/event", out.getDataString());
    }

    @Test
    public void userCentrePageBridge() throws Exception {
        BDFloatWebView.JSBridge bridge = (BDFloatWebView.JSBridge) shadowOf((WebView) openFromButton(false).findViewById(R.id.float_web_view))
                .getJavascriptInterface("BaiduMobileGameJsBridge");
        // The public parameters are a JSON string whose username is the logged-in account name.
        assertEquals("op_user", new JSONObject(bridge.getPublicParameter()).getString("username"));
        bridge.setTitle("Mine");
        assertEquals("Mine", ((TextView) centre.get().findViewById(R.id.bd_tv_title)).getText().toString());
        bridge.refreshUnReadMessage(3);
        assertEquals(3, BaseFloatWindow.floatWindowConfig.getUnread());
        bridge.onTag("centre_tag");
        // Stat events are recorded as strings that begin with the tag and a space.
        assertTrue(StatService.EVENTS.stream().anyMatch(e -> e.startsWith("centre_tag ")));
        bridge.copy("gift-code");
        assertEquals("gift-code", ((ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        bridge.showToast("hello");
        // The toast uses a custom layout, so its text is read from that layout's textView.
        assertEquals("hello", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textView)).getText().toString());
        bridge.readAgreement();
        // The agreement dialog shows only after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebAgreementDialog);
        // As before other SDK entry calls in these tests, the clock is moved on before pay.
        SdkTestSupport.advanceClock(1500);
        bridge.pay("o1", "gem", "100", "", false);
        // The pay call starts an activity whose intent carries the order as a Parcelable; the
        // price string "100" arrives as 100 cents.
        PayOrderInfo order = (PayOrderInfo) shadowOf(centre.get()).getNextStartedActivity().getParcelableExtra("intent_key_pay_order_info");
        assertEquals("gem", order.getProductName());
        assertEquals(100, order.getTotalPriceCent());
        bridge.changeAccount();
        assertTrue(centre.get().isFinishing());
        // Switching account finishes the container, and the login screen comes up later, so
        // Screens polls for it.
        Screens s = new Screens(centre);
        assertTrue(s.until(() -> s.top() instanceof LoginActivity));
    }

    @Test
    public void longPressOpensTheAnnouncements() throws Exception {
        WebView page = openFromButton(true).findViewById(R.id.float_web_view);
        // A long press opens the announcement URL from the float data instead of the user centre.
        assertEquals(SdkTestSupport.server.getBaseUrl() + "/op/announce", shadowOf(page).getLastLoadedUrl());
        followLinks(page);
    }

    @Test
    public void destroyLeavesNoFloatWindow() throws Exception {
        logIn();
        assertNotNull(floatButton(game));
        // Destroying the SDK removes the float button from the game's content frame and logs the
        // user out.
        BDGameSDK.destroy();
        assertNull(floatButton(game));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
