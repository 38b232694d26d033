package com.baidu.game.publish.base.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.operation.view.BDContainerActivity;
import com.baidu.game.publish.base.operation.view.BDFloatWebView;
import com.baidu.game.publish.base.operation.view.BaseFloatWindow;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.R;
import com.evtalix.connector.RecordingWebView;
import com.evtalix.connector.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class OperationTest {
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void start() throws Exception {
        SdkTestSupport.startServer();
        controller = SdkTestSupport.startGame();
        game = controller.get();
    }

    @After
    public void stop() {
        SdkTestSupport.server.stop();
    }

    /** Logs in through the page and the login panel; the page's login success loads the float data and shows the button. */
    private void logIn() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "op_user", "pw123456"));
    }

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
        assertEquals(SdkTestSupport.server.getBaseUrl() + "/op/center?uid=" + uid, BaseFloatWindow.floatWindowConfig.getUrl());
        assertEquals(SdkTestSupport.server.getBaseUrl() + "/op/announce", BaseFloatWindow.floatWindowConfig.getAnnounceUrl());
        assertEquals(1, BaseFloatWindow.floatWindowConfig.getUnread());
    }

    @Test
    public void floatButtonOpensTheUserCentre() throws Exception {
        logIn();
        floatButton(game).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(BDContainerActivity.class.getName(), next.getComponent().getClassName());
        BDContainerActivity centre = Robolectric.buildActivity(BDContainerActivity.class, next).setup().get();
        WebView page = centre.findViewById(R.id.float_web_view);
        assertEquals(BaseFloatWindow.floatWindowConfig.getUrl(), shadowOf(page).getLastLoadedUrl());
        // the page's bridge: its token, then closing the user centre
        BDFloatWebView.JSBridge bridge = (BDFloatWebView.JSBridge) shadowOf(page).getJavascriptInterface("BaiduMobileGameJsBridge");
        assertEquals(AccountManager.getInstance().getAccessToken(), bridge.getAccessToken());
        bridge.closeFloatView();
        assertTrue(centre.isFinishing());
    }

    @Test
    public void destroyLeavesNoFloatWindow() throws Exception {
        logIn();
        assertNotNull(floatButton(game));
        BDGameSDK.destroy();
        assertNull(floatButton(game));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
