/*
 * Drives `EgretActivity` through its `NativePlayer`, calling entries by name with JSON strings as
 * the game's script does. Every reply sent back to the script is recorded as "name(message)" in
 * `replies`, and the tests check those replies, shown dialogs, started intents and the tags the
 * local server received. Setup order matters: server, tag reporter restart, activity, then the
 * script listener. The login test reuses `SdkTestSupport`'s password login with the player call as
 * the way to start it.
 */
package com.evtalix.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.login.Screens;

import org.egret.runtime.launcherInterface.NativePlayer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Egret variant: EgretActivity's player, called by name as the game's script calls it. */
@RunWith(RobolectricTestRunner.class)
public class EgretActivityTest {
    private ActivityController<EgretActivity> controller;
    private EgretActivity activity;
    private NativePlayer player;
    /**
     * Every reply to the script in arrival order, formatted as `name(message)` so a test can look
     * for an exact string.
     */
    private final List<String> replies = new CopyOnWriteArrayList<>();

    @Before
    public void start() throws Exception {
        SdkTestSupport.startServer();
        TagReporter.restartExecutor(RuntimeEnvironment.getApplication()); // an earlier test's gameExit ended it
        controller = Robolectric.buildActivity(EgretActivity.class).setup();
        activity = controller.get();
        // The player the activity exposes; the calls and replies below all go through it.
        player = activity.nativeAndroid;
        player.addScriptListener((name, message) -> replies.add(name + "(" + message + ")"));
    }

    @After
    public void stop() {
        SdkTestSupport.server.stop();
    }

    @Test
    public void isLoginedAnswersFalseBeforeLogin() {
        // The call answers true for a name the player knows, and the reply is already recorded
        // when it returns, so no looper run is needed before checking.
        assertTrue(player.call("isLogined", ""));
        assertTrue(replies.contains("BDGameSDKGetIsLogined({\"logined\":false})"));
    }

    @Test
    public void loginAnswersTheUsersUidAndToken() throws Exception {
        // Starts login with the player's "login" call, then fills in and submits the panel's
        // account page; the returned screens keep running the flow.
        Screens s = SdkTestSupport.loginWithPassword(controller, () -> player.call("login", ""), "eg_user", "pw123456");
        // The expected reply is rebuilt on each tick, because the access token exists only after
        // login completes.
        assertTrue(s.until(() -> replies.contains("BDGameSDKLoginIResponseSuccess({\"loginUid\":\"" + SdkTestSupport.server.account("eg_user").uid
                + "\",\"loginAccessToken\":\"" + BDGameSDK.getLoginAccessToken() + "\"})")));
    }

    @Test
    public void gameExitTellsTheScript() throws Exception {
        Field last = SdkFacade.class.getDeclaredField("lastExitDialogTime"); // static: an earlier test's exit would drop this one
        last.setAccessible(true);
        // Reset to 0 so this exit dialog is not dropped as too soon after an earlier one.
        last.setLong(null, 0);
        SdkTestSupport.advanceClock(1500);
        player.call("gameExit", "");
        assertTrue(SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.bd_tv_exit).performClick();
        // Tapping exit ends with the script being told, with an empty message.
        assertTrue(SdkTestSupport.waitFor(() -> replies.contains("BDGameSDKGameExitOnGameExitListenerOnGameExit()"), 3000));
    }

    @Test
    public void updateGameCharacterReachesServerAsTag101() throws Exception {
        // The role's fields, passed as strings, with `isFirstCreate` set to "true".
        player.call("updateGameCharacter", "{\"game_role_name\":\"hero\",\"game_role_id\":\"r7\","
                + "\"game_region\":\"s1\",\"game_region_id\":\"1\",\"isFirstCreate\":\"true\"}");
        // Tags are sent asynchronously, so this waits up to 10 s for one with ID "101".
        assertTrue(SdkTestSupport.waitFor(() -> tag101() != null, 10000));
        // `ExtendJson` holds UTF-8 JSON in Base64, decoded here before reading the role fields.
        JSONObject extra = new JSONObject(new String(Base64.decode(tag101().getString("ExtendJson"), Base64.DEFAULT), "UTF-8"));
        assertEquals("hero", extra.getString("game_role_name"));
        assertEquals("r7", extra.getString("game_role_id"));
        // With `isFirstCreate` "true", the reported type is "3".
        assertEquals("3", extra.getString("type"));
    }

    /**
     * First tag the server holds with ID "101", or null if none arrived yet.
     */
    private JSONObject tag101() {
        for (JSONObject t : SdkTestSupport.server.tags()) {
            if ("101".equals(t.optString("ID"))) return t;
        }
        return null;
    }

    @Test
    public void exitDialogCancelStays() {
        player.call("exitDialog", "");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exitgame_tip_text), shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so the dismissal posted by the negative button takes effect before
        // checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openLinksStartsActionView() {
        player.call("openLinks", "{\"pageUrl\":\"http://127.0.0.1/news\"}");
        // The view intent is started during the call itself, so no waiting is needed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://127.0.0.1/news", next.getDataString());
    }

    @Test
    public void payWithBadJsonIsIgnored() {
        // Moves past the facade's time guard, so any silence below comes from the bad JSON and not
        // from a dropped call.
        SdkTestSupport.advanceClock(2000);
        player.call("pay", "not json");
        // A condition that never holds, so this just runs the looper for 500 ms, giving a pay
        // screen or reply time to appear.
        SdkTestSupport.waitFor(() -> false, 500);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(replies.stream().anyMatch(r -> r.startsWith("BDGameSDKPay")));
    }
}
