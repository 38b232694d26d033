package com.baidu.game.publish.base.operation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.R;
import com.evtalix.connector.RecordingWebView;
import com.evtalix.connector.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class ExitAndTagsTest {
    private GameActivity game;

    @Before
    public void start() throws Exception {
        // The server is up before startGame, so the game's start-up requests have somewhere to go.
        SdkTestSupport.startServer();
        // a fresh install: tag 73 goes once per install, and the store outlives a test
        SharedPrefsStore.getInstance(RuntimeEnvironment.getApplication()).setBoolean("InitBefore", false);
        game = SdkTestSupport.startGame().get();
    }

    @After
    public void stop() {
        SdkTestSupport.server.stop();
    }

    private Dialog exitDialog() throws Exception {
        Field last = SdkFacade.class.getDeclaredField("lastExitDialogTime"); // static: an earlier test's exit would drop this one
        last.setAccessible(true);
        last.setLong(null, 0);
        // Each command in these tests follows a 1.5 s clock advance.
        SdkTestSupport.advanceClock(1500);
        SdkTestSupport.command(game, "bdgamesdk://gameExit");
        // Waits up to 3 s for the latest dialog to be showing.
        SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gameExitCancelStaysThenExitTellsThePage() throws Exception {
        Dialog dialog = exitDialog();
        dialog.findViewById(R.id.bd_tv_cancel).performClick();
        // waitFor on false is a fixed 300 ms pause, giving a late callback time to reach the page
        // before the test asserts that it did not.
        SdkTestSupport.waitFor(() -> false, 300);
        assertFalse(dialog.isShowing());
        assertFalse(SdkTestSupport.pageGot("GameExitOnGameExitListenerOnGameExit()"));

        // A second exitDialog works because the timer is reset again first.
        dialog = exitDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.bd_tv_exit).performClick();
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.pageGot("GameExitOnGameExitListenerOnGameExit()"), 3000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eventTagsReachTheAnalyticsServer() throws Exception {
        BDGameSDK.onTag("op_key", Collections.singletonMap("k", "v"));
        // ids() collects the ID of every tag the server received, so order and duplicates don't
        // matter; the wait lasts up to 15 s.
        assertTrue(SdkTestSupport.waitFor(() -> ids().containsAll(Arrays.asList("1", "73", "72")), 15000));
    }

    private static Set<String> ids() {
        // optString yields "" for a tag with no ID.
        return SdkTestSupport.server.tags().stream().map(t -> t.optString("ID")).collect(Collectors.toSet());
    }
}
