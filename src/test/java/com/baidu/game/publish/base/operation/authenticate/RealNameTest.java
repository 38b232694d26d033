/*
 * Tests real-name verification and anti-addiction with the server's forced real-name flag on, each
 * test using its own account. Robolectric records started activities without launching them, so
 * next builds each started intent and returnResult hands a finished child's result to its parent.
 * Together they walk the forced dialog's chain by hand: AssistActivity, ConcertActivity,
 * AssistActivity, AuthenticateActivity. Other tests call AccountHelper and the BDGameSDK queries
 * directly, fire the alarm HeartbeatScheduler sets into BDPlatformService to see which dialog
 * follows, or open AuthenticateActivity as the pay check does. ADULT and MINOR are the two ID
 * numbers the tests submit.
 */
package com.baidu.game.publish.base.operation.authenticate;

import static com.evtalix.connector.SdkTestSupport.server;
import static com.evtalix.connector.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.AssistActivity;
import com.baidu.game.publish.base.BDPlatformService;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.session.HeartbeatScheduler;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.base.widget.ForceCloseDialog;
import com.baidu.game.publish.base.widget.ForceRealnameDialog;
import com.evtalix.connector.GameActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class RealNameTest {
    private static final String ADULT = "110101199001011234", MINOR = "110101201501011234";
    private ActivityController<GameActivity> gameC;
    private GameActivity game;

    @Before
    public void start() throws Exception {
        SdkTestSupport.startServer();
        // Set before startGame, so the flag is in place for the game's start-up.
        server.realNameForce = "1";
        gameC = SdkTestSupport.startGame();
        game = gameC.get();
        // The flag is static and outlives a test, so each test starts it at false.
        ForceRealnameDialog.sShowing = false;
    }

    @After
    public void stop() {
        server.stop();
    }

    private void login(String name) throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(gameC, name, "pw123456"));
    }

    private void verify(String id) {
        // A one-element array lets the lambda set the result; it stays null if no callback comes
        // within 10 s, and the assertion then fails.
        final Integer[] code = new Integer[1];
        AccountHelper.authenticateIdentityNoCode(game, "王五", id, (c, m, r) -> code[0] = c);
        waitFor(() -> code[0] != null, 10000);
        assertEquals(Integer.valueOf(0), code[0]);
    }

    /** Builds the activity the last one started, as the system would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        // Takes the intent from the shadow's queue of started intents, so a second call sees the
        // next one.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a launch would.
        return Robolectric.buildActivity(cls, i).setup();
    }

    private static void returnResult(Activity child, Activity parent) {
        // The child's own intent is passed as the request, and the parent receives the child's
        // result code and result intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static int resultCode(Activity a) {
        // Returns 99 when the result intent has no such extra.
        return shadowOf(a).getResultIntent().getIntExtra("intent_key_callback_result_code", 99);
    }

    private static View view(Activity a, String id) {
        // Views are found by resource name through ResourceUtils.
        return a.getWindow().getDecorView().findViewById(ResourceUtils.getId(a, id));
    }

    private static void fillForm(AuthenticateActivity auth, String id) {
        ((EditText) view(auth, "edt_name")).setText("张三");
        ((EditText) view(auth, "edt_card")).setText(id);
        // The clock moves 2 s before the submit click, and the form is expected to finish within
        // 10 s.
        SdkTestSupport.advanceClock(2000);
        view(auth, "tv_auth_sure").performClick();
        assertTrue(waitFor(auth::isFinishing, 10000));
    }

    @Test
    public void forcedDialogVerifiesNameAndId() throws Exception {
        login("realname1");
        BDGameSDK.forceRealNameDialog(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceRealnameDialog);
        // Closing the dialog starts the chain of screens walked below.
        dialog.findViewById(ResourceUtils.getId(game, "close_btn")).performClick();

        AssistActivity outer = next(game, AssistActivity.class).get();
        ActivityController<ConcertActivity> concert = next(outer, ConcertActivity.class);
        concert.pause(); // covered by the screens it starts
        AssistActivity inner = next(concert.get(), AssistActivity.class).get();
        AuthenticateActivity auth = next(inner, AuthenticateActivity.class).get();
        // The tip screen comes first, and its button leads to the form.
        assertTrue(waitFor(() -> view(auth, "tv_to_auth") != null, 10000));
        view(auth, "tv_to_auth").performClick(); // the tip, then the form
        fillForm(auth, ADULT);
        returnResult(auth, inner);
        // Once the form's result has reached the inner AssistActivity, ConcertActivity's result
        // code is -5001.
        assertEquals(-5001, resultCode(concert.get()));
        returnResult(concert.get(), outer); // any other code would end the process
        assertEquals("实名认证完成，感谢您的配合", ShadowToast.getTextOfLatestToast());
        // The server has stored the adult ID for this account.
        assertEquals(ADULT, server.account("realname1").idNo);
    }

    @Test
    public void queryGivesTheStateBeforeAndAfterVerifying() throws Exception {
        login("realname2");
        // The state is 0 before verifying and 1 after.
        assertEquals(Integer.valueOf(0), queryState());
        verify(ADULT);
        assertEquals(Integer.valueOf(1), queryState());
    }

    private Integer queryState() {
        final Object[] got = new Object[2];
        // A true return means the query was sent; the callback gives the code and the state, which
        // is read as an Integer.
        assertTrue(BDGameSDK.queryLoginUserAuthenticateState(game, (c, m, s) -> {
            got[0] = c;
            got[1] = s;
        }));
        waitFor(() -> got[0] != null, 10000);
        assertEquals(0, got[0]);
        return (Integer) got[1];
    }

    @Test
    public void heartbeatOverTheLimitReachesTheAntiAddictionListener() throws Exception {
        login("realname3");
        final Integer[] code = new Integer[1];
        assertTrue(BDGameSDK.queryAntiAddiction(game, (c, m, t) -> code[0] = c));
        // Anti-addiction must answer 0 before the time offset is moved.
        assertTrue(waitFor(() -> code[0] != null && code[0] == 0, 5000));
        // Sets the server's online-time offset to the limit itself before the heartbeats.
        server.onlineTimeOffsetSeconds = server.antiAddictionLimitSeconds;
        heartbeat(ForceRealnameDialog.class); // 1: not verified
        verify(MINOR);
        heartbeat(ForceCloseDialog.class); // 0: a minor over the limit
    }

    /** The alarm HeartbeatScheduler sets fires: the service it names gets the tick. */
    private void heartbeat(Class<? extends Dialog> expected) {
        // start schedules the alarm; the saved intent of its PendingIntent is what the service
        // receives.
        HeartbeatScheduler.start(game);
        Intent tick = shadowOf(shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        // The intent goes to a built BDPlatformService with flags 0 and start ID 1.
        Robolectric.buildService(BDPlatformService.class, tick).create().startCommand(0, 1);
        // Waits up to 10 s for the latest dialog to be of the expected class.
        assertTrue(waitFor(() -> expected.isInstance(ShadowDialog.getLatestDialog()), 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The screen PublishService.authenticateForPay starts, up to the form. */
    private AuthenticateActivity payCheck() {
        // Not the login check, with a money value of 600, as the pay path passes them.
        Intent i = new Intent(game, AuthenticateActivity.class).putExtra("intent_key_is_check_way_login", false)
                .putExtra("intent_key_money", 600);
        AuthenticateActivity auth = Robolectric.buildActivity(AuthenticateActivity.class, i).setup().get();
        // Here the form's fields appear without the tip step that the forced dialog goes through.
        assertTrue(waitFor(() -> view(auth, "edt_name") != null, 10000));
        return auth;
    }

    @Test
    public void payCheckStopsAMinorAfterVerifying() throws Exception {
        login("realname4");
        AuthenticateActivity auth = payCheck();
        fillForm(auth, MINOR);
        // Verifying a minor ends the pay check with code 2 and that description.
        assertEquals(2, resultCode(auth));
        assertEquals("未成年人不能充值", shadowOf(auth).getResultIntent().getStringExtra("intent_key_callback_result_desc"));
    }

    @Test
    public void loggingOutOnTheFormIsNotVerified() throws Exception {
        login("realname5");
        AuthenticateActivity auth = payCheck();
        // Logging out while the form is open finishes it.
        BDGameSDK.logout();
        assertTrue(waitFor(auth::isFinishing, 10000));
        // Any code but 0 passes, because a logout is not a verification.
        assertNotEquals(0, resultCode(auth));
    }
}
