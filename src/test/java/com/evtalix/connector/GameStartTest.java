package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.baidu.bdunion.BDUnionSDK;
import com.baidu.bdunion.DefaultActionReporter;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.time.Duration;
import java.util.List;

/**
 * Swapping in RecordingWebView lets tests read RecordingWebView.LOADED to see which URLs the
 * activity loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class GameStartTest {
    @After
    public void stop() {
        // The server field is static, so without this stop a server from one test would still be
        // answering in the next; the null check covers the case where no test has started one yet.
        if (SdkTestSupport.server != null) SdkTestSupport.server.stop();
    }

    /**
     * Starts the server first so SDK init has something to reach, then returns the resumed
     * activity from the controller.
     */
    private static GameActivity start() throws Exception {
        SdkTestSupport.startServer();
        return SdkTestSupport.startGame().get();
    }

    /**
     * The main looper is paused under Robolectric, so delayed UI tasks run only when its clock is
     * advanced like this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * NO_WRAP keeps the encoding on one line so it can be placed in a command's query string.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void initReachesThePage() throws Exception {
        start();
        assertTrue(SdkTestSupport.pageGot("InitSDKCallbackInitFinishedSuccess()"));
    }

    @Test
    public void initFailsThroughTheRetryDialogWhenNoServerAnswers() throws Exception {
        SdkTestSupport.startServer().stop(); // the SDK now points at a closed port
        // Earlier tests leave URLs in the shared list, so it is cleared before this activity
        // starts loading.
        RecordingWebView.LOADED.clear();
        GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The retry dialog is recognised by containing the view with resource id tv_exit, looked
        // up by name at run time.
        int exitId = a.getResources().getIdentifier("tv_exit", "id", a.getPackageName());
        Dialog[] retry = new Dialog[1];
        // A one-slot array lets the lambda store the dialog it found; the poll gives init up to 15
        // s to fail and show the dialog.
        assertTrue(SdkTestSupport.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(exitId) != null) retry[0] = d;
            return retry[0] != null;
        }, 15000));
        // While the retry dialog is up, the page must not yet have been told that init failed;
        // that callback is expected only after exit is clicked.
        assertFalse(SdkTestSupport.pageGot("InitSDKCallbackInitFinishedFail()"));
        retry[0].findViewById(exitId).performClick();
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.pageGot("InitSDKCallbackInitFinishedFail()"), 5000));
    }

    @Test
    public void anOfflineStartKeepsTheRealNameSwitchesSavedOnline() throws Exception {
        // With the server forcing real-name auth, the first, online start saves that switch.
        SdkTestSupport.startServer().realNameForce = "1";
        SdkTestSupport.startGame();
        SdkTestSupport.server.stop();
        SdkConfig.getInstance().setRealNameAuthForce(false); // a new process starts from the defaults
        // This start runs with the server stopped, so a true value afterwards can only come from
        // what the online start saved.
        SdkTestSupport.startGame();
        assertTrue(SdkTestSupport.pageGot("InitSDKCallbackInitFinishedSuccess()"));
        assertTrue(SdkConfig.getInstance().isRealNameAuthForce());
    }

    @Test
    public void backGoesThroughWebHistoryThenAsksBeforeExit() throws Exception {
        GameActivity a = start();
        WebView page = SdkTestSupport.webView(a);
        // Two history entries make the first back press go back in the page instead of opening a
        // dialog.
        shadowOf(page).pushEntryToHistory("https://game.example.com/index.html");
        shadowOf(page).pushEntryToHistory("https://game.example.com/level2.html");
        // The latest dialog is recorded so the test can show that the first back press opened no
        // new one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertSame(before, ShadowDialog.getLatestDialog());

        // The second back press is expected to open the exit confirmation, with the game name as
        // title and the exit tip as message.
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.game_name), shadowOf(dialog).getTitle().toString());
        assertEquals(a.getString(R.string.exitgame_tip_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A condition that never holds turns waitFor into a plain 100 ms wait before the dialog
        // state is checked.
        SdkTestSupport.waitFor(() -> false, 100);
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void aPageConfirmClosedByBackAnswersCancel() throws Exception {
        WebView page = SdkTestSupport.webView(start());
        // The no-op receiver is enough here; the shadow records whether cancel was called.
        JsResult result = new JsResult(r -> { });
        assertTrue(shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "Leave?", result));
        // Cancelling the dialog must reach the page as a cancelled confirm, not leave the JsResult
        // unanswered.
        ShadowDialog.getLatestDialog().cancel(); // the back key
        idle(100);
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void alphaCommandsAndTheRecoveryAfterTheFirstPage() throws Exception {
        GameActivity a = start();
        WebView page = SdkTestSupport.webView(a);
        SdkTestSupport.command(a, "bdgamesdk://recoveryWebViewAlpha");
        idle(100);
        assertEquals(1f, a.bvF.getAlpha(), 0);
        SdkTestSupport.command(a, "bdgamesdk://transparentWebViewAlphaCallback");
        idle(100);
        assertEquals(0.01f, a.bvF.getAlpha(), 0);
        assertEquals(0.01f, page.getAlpha(), 0);
        assertTrue(SdkTestSupport.pageGot("TransparentWebViewAlphaComplete()"));

        // Marking this as the first finished page makes onPageFinished schedule the alpha
        // recovery; the idles of 4900 ms and then 200 ms show that it runs between 4.9 s and 5.1
        // s.
        GameApplication.isFirstOnPageFinished = true;
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://game.example.com/index.html");
        idle(4900);
        assertEquals(0.01f, a.bvF.getAlpha(), 0);
        idle(200);
        assertEquals(1f, a.bvF.getAlpha(), 0);
        assertEquals(1f, page.getAlpha(), 0);
    }

    @Test
    public void isLoginedAnswersFalseBeforeLogin() throws Exception {
        GameActivity a = start();
        // The command reports that it was handled at once, but the answer reaches the page only
        // after the looper is idled.
        assertTrue(SdkTestSupport.command(a, "bdgamesdk://isLogined"));
        idle(400);
        assertTrue(SdkTestSupport.pageGot("getIsLogined(false)"));
    }

    @Test
    public void updateGameCharacterReachesTheServerAsTag101() throws Exception {
        // getInstance and pendingTags are private, so both are reached by reflection.
        Method reporter = TagReporter.class.getDeclaredMethod("getInstance");
        reporter.setAccessible(true);
        Field pending = TagReporter.class.getDeclaredField("pendingTags");
        pending.setAccessible(true);
        ((List<?>) pending.get(reporter.invoke(null))).clear(); // as in a fresh process: no tags left by earlier tests
        GameActivity a = start();
        SdkTestSupport.command(a, "bdgamesdk://updateGameCharacter?game_role_name=Hero&game_role_id=7"
                + "&game_region=S1&game_region_id=1&game_role_level=3&game_vip=0&isFirstCreate=true");
        // The server parses each tag it receives; the test waits up to 10 s for any tag whose ID
        // is 101.
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.server.tags().stream()
                .anyMatch(t -> "101".equals(t.optString("ID"))), 10000));
    }

    @Test
    public void openLinksStartsAViewIntent() throws Exception {
        GameActivity a = start();
        // The target URL goes in Base64, and the activity is expected to decode it into an
        // ACTION_VIEW intent.
        SdkTestSupport.command(a, "bdgamesdk://openLinks?pageUrlBase64=" + b64("https://example.org/news"));
        idle(100);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.org/news", i.getDataString());
    }

    @Test
    public void replaceMainUrlLoadsOnlyHttpOrHttps() throws Exception {
        GameActivity a = start();
        SdkTestSupport.command(a, "bdgamesdk://replaceMainUrl?newMainUrlBase64=" + b64("https://example.org/game2"));
        assertTrue(RecordingWebView.LOADED.contains("https://example.org/game2"));
        // A file: URL sent through the same command must not be loaded.
        SdkTestSupport.command(a, "bdgamesdk://replaceMainUrl?newMainUrlBase64=" + b64("file:///sdcard/x.html"));
        assertFalse(RecordingWebView.LOADED.contains("file:///sdcard/x.html"));
    }

    @Test
    public void theMainUrlApisHttpAnswerIsKeptForTheNextGameLoadAndAnyOtherIsNot() throws Exception {
        SdkTestSupport.startServer().mainUrl = "https://example.org/game3";
        // the resource's plain-http API goes through this setting to the stand-in
        System.setProperty("http.proxyPort", String.valueOf(URI.create(SdkTestSupport.server.getBaseUrl()).getPort()));
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate(); // the next start of the app
        // The test reads GameApplication.startTime returning to 0 as the end of startup before it
        // reads the saved URL.
        assertTrue(SdkTestSupport.waitFor(() -> GameApplication.startTime == 0, 10000));
        assertEquals("https://example.org/game3", SharedPrefsStore.getInstance(app).getString("game_url"));
        SdkTestSupport.startGame();
        assertTrue(RecordingWebView.LOADED.contains("https://example.org/game3"));

        // An answer that is neither http nor https must leave the URL saved earlier unchanged.
        SdkTestSupport.server.mainUrl = "ftp://example.org/game4";
        app.onCreate();
        assertTrue(SdkTestSupport.waitFor(() -> GameApplication.startTime == 0, 10000));
        assertEquals("https://example.org/game3", SharedPrefsStore.getInstance(app).getString("game_url"));
    }

    @Test
    public void resumeReportsStartAppToTheUnionReporter() throws Exception {
        int[] started = {0};
        // The private static reporter is replaced with one that counts onStartApp calls; the
        // expected 2 counts the resume inside startGame plus the one after pause.
        Field f = BDUnionSDK.class.getDeclaredField("mReporter");
        f.setAccessible(true);
        f.set(null, new DefaultActionReporter() {
            @Override
            public void onStartApp() {
                started[0]++;
            }
        });
        SdkTestSupport.startServer();
        SdkTestSupport.startGame().pause().resume();
        assertEquals(2, started[0]);
    }
}
