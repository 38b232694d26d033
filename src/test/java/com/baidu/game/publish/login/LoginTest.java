package com.baidu.game.publish.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.BDPlatformService;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.baidu.game.publish.base.widget.swipecaptchaview.CaptchaDialog;
import com.baidu.game.publish.base.widget.swipecaptchaview.SwipeCaptchaView;
import com.baidu.game.publish.widget.RegisterSuccessDialog;
import com.bytedance.applog.AppLog;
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

import java.lang.reflect.Field;

import standin.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class LoginTest {
    /**
     * Phone number for the phone-login tests; the server's account for it is looked up by this
     * same string.
     */
    private static final String PHONE = "13800000001";
    private SdkServerStandIn server;
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private Screens s;

    @Before
    public void start() throws Exception {
        server = SdkTestSupport.startServer();
        // a new process: the SDK's statics would keep the last test's call guards, prefs and user
        for (Field f : SdkFacade.class.getDeclaredFields()) {
            // Every long field is set with a null receiver, so each of them must be static for
            // this to work.
            if (f.getType() == long.class) {
                f.setAccessible(true);
                f.setLong(null, 0);
            }
        }
        // Drops the preferences store instance held in the class's static field, so the next test
        // does not reuse it.
        Field prefs = SharedPrefsStore.class.getDeclaredField("sInstance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AccountManager.getInstance().clearLoginUser(null);
        controller = SdkTestSupport.startGame();
        game = controller.get();
        s = new Screens(controller);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The page's login command, up to the login panel's phone page. */
    private void openPanel() {
        // Every login entry call in these tests is preceded by a 1500 ms clock advance.
        SdkTestSupport.advanceClock(1500);
        SdkTestSupport.command(game, "bdgamesdk://login");
        assertTrue(s.until(() -> s.top() instanceof LoginActivity && s.view("login_by_phone_num") != null));
    }

    private void tickPrivacy() {
        // A click toggles the box, so it is clicked only when unticked; clicking a ticked box
        // would untick it.
        if (!s.view("rb_privacy_agree").isSelected()) {
            s.click("rb_privacy_agree");
        }
    }

    /** On the phone page: asks for a code, types it (or a wrong one), ticks the box and logs in. */
    private void phoneLogin(String phone, boolean rightCode) {
        s.type("login_by_phone_num", phone);
        s.click("login__verification_num_get");
        assertTrue(s.until(() -> server.lastSmsCode(phone) != null));
        String code = server.lastSmsCode(phone);
        // A wrong code changes only the first digit: "123456" becomes "023456" and "012345"
        // becomes "112345", so it always differs from the real code.
        s.type("login_verification_num", rightCode ? code : (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        tickPrivacy();
        // the page refuses the login until the SMS answer has come back
        assertTrue(s.until(() -> {
            // The toast is reset before each click, so the check sees only this click's answer; no
            // toast at all also ends the wait.
            ShadowToast.reset();
            s.click("btn_login_by_phone_num");
            return !"未获取验证码".equals(ShadowToast.getTextOfLatestToast());
        }));
    }

    /**
     * Passes once the server has an account for the phone or name and the page received the
     * success call with that uid and the SDK's current access token.
     */
    private boolean pageHeardLoginOf(String phoneOrName) {
        return s.until(() -> server.account(phoneOrName) != null && SdkTestSupport.pageGot("LoginIResponseSuccess('"
                + server.account(phoneOrName).uid + "','" + BDGameSDK.getLoginAccessToken() + "')"));
    }

    @Test
    public void phoneCodeLoginReachesThePage() {
        openPanel();
        phoneLogin(PHONE, true);
        assertTrue(pageHeardLoginOf(PHONE));
    }

    @Test
    public void loginPagesRefuseEmptyFieldsAnUntickedBoxAndAWrongCode() {
        openPanel();
        // The checks run in this order: empty fields first, then filled fields with the box
        // unticked, each with its own toast.
        s.click("btn_login_by_phone_num");
        assertEquals("输入栏不能为空", ShadowToast.getTextOfLatestToast());
        s.type("login_by_phone_num", PHONE);
        s.type("login_verification_num", "1234");
        s.click("btn_login_by_phone_num");
        assertEquals("请阅读并勾选用户协议及隐私政策", ShadowToast.getTextOfLatestToast());

        phoneLogin(PHONE, false);
        assertTrue(s.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // After a wrong code the code field is emptied and the login screen stays on top.
        assertEquals("", ((EditText) s.view("login_verification_num")).getText().toString());
        assertTrue(s.top() instanceof LoginActivity);

        s.click("title"); // the account page: an empty password is refused here, not by the server
        s.type("login_username", "grace");
        s.type("login_password", "");
        tickPrivacy();
        // Counts the requests first and waits a fixed 300 ms, since the condition is always false,
        // to show the refused login sent nothing.
        int asked = server.received().size();
        s.click("btn_login");
        assertEquals("输入栏不能为空", ShadowToast.getTextOfLatestToast());
        SdkTestSupport.waitFor(() -> false, 300);
        assertEquals(asked, server.received().size());
    }

    @Test
    public void backOnThePanelIsACancelForThePage() {
        openPanel();
        s.top().onBackPressed();
        assertTrue(s.until(() -> SdkTestSupport.pageGot("LoginIResponseCancel()")));
    }

    @Test
    public void accountPasswordLoginReachesThePageAndOffersTheSavedAccountNextTime() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "grace", "pass123"));
        SdkTestSupport.command(game, "bdgamesdk://logout"); // a logout turns auto-login off
        openPanel();
        s.click("title");
        // The arrow opens a popup list of saved accounts; picking the first row must fill both the
        // name and the stored password.
        s.click("login_username_down");
        View options = shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = options.findViewById(game.getResources().getIdentifier("listView", "id", game.getPackageName()));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(game.getResources().getIdentifier("item_text", "id", game.getPackageName())).performClick();
        assertTrue(s.until(() -> "grace".equals(((EditText) s.view("login_username")).getText().toString())));
        assertEquals("pass123", ((EditText) s.view("login_password")).getText().toString());
        s.click("btn_login");
        assertTrue(pageHeardLoginOf("grace"));
    }

    @Test
    public void aSavedAccountKeepsTheNewPasswordItLogsInWith() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "ivan", "pass123"));
        SdkTestSupport.command(game, "bdgamesdk://logout");
        // The stored password is encoded with the same suffix as the seeded accounts, so only
        // "new456" now passes on the server.
        server.account("ivan").pwd = Base64Utils.encode("new456bdgame".getBytes(), true); // changed on another device
        assertTrue(SdkTestSupport.loginWithPassword(controller, "ivan", "new456"));
        // The saved entry in the first slot must now hold the new password, not the one saved at
        // the first login.
        assertEquals("new456", game.getSharedPreferences("username_password_login", 0).getString("sp_pwd0", ""));
    }

    @Test
    public void registerLogsTheNewAccountIn() {
        openPanel();
        s.click("title");
        s.click("btn_register");
        // Register fills in a generated name, which is read back so the login can be matched on
        // the server.
        String name = ((EditText) s.view("login_username")).getText().toString();
        tickPrivacy();
        s.click("btn_login");
        assertTrue(s.until(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(RecordingWebView.LOADED.stream().noneMatch(u -> u.contains("LoginIResponse"))); // not before the button
        // The dialog's first button, found depth-first, is what releases the login result to the
        // page.
        button((ViewGroup) done.getWindow().getDecorView()).performClick();
        assertTrue(pageHeardLoginOf(name));
        // the union reporter passed the register and the login on
        assertTrue(AppLog.EVENTS.stream().anyMatch(e -> e.startsWith("register ")));
        assertTrue(AppLog.EVENTS.stream().anyMatch(e -> e.startsWith("log_in ")));
    }

    @Test
    public void queriesAfterLoginGiveTheUsersValues() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "frank", "pass123"));
        SdkServerStandIn.Account a = server.account("frank");
        // Each query must match the server's record for the account, and a password login is not a
        // guest.
        assertEquals(a.uid, BDGameSDK.getLoginUid());
        BDGameUser u = BDGameSDK.getLoginUser(game);
        assertEquals(a.uid, u.getUid());
        assertEquals(BDGameSDK.getLoginAccessToken(), u.getAccessToken());
        assertEquals(a.id, u.getAccountID());
        assertFalse(u.isGuest());
        assertEquals(a.id, BDGameSDK.getAccountID());
        assertFalse(BDGameSDK.getDeviceId(game).isEmpty());
        // The page's isLogined command is answered with a script call carrying true.
        SdkTestSupport.command(game, "bdgamesdk://isLogined");
        assertTrue(s.until(() -> SdkTestSupport.pageGot("getIsLogined(true)")));
    }

    @Test
    public void autoLoginUsesTheStoredSignAndFallsBackToThePagesWhenItIsRefused() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "bob", "pass123"));
        // Starts at 99 so that the callback's 0 is clearly a new value.
        int[] code = {99};
        SdkTestSupport.advanceClock(1500);
        BDGameSDK.login(game, (c, m, d) -> code[0] = c);
        assertTrue(s.until(() -> code[0] == 0));
        // A request with act 46 shows the login went through the stored sign rather than the
        // panel.
        assertTrue(server.received().stream().anyMatch(j -> j.optInt("act") == 46));

        // A sign that no longer matches makes the server refuse the auto-login, which must bring
        // up the phone page and its toast.
        server.account("bob").sign = "stale";
        SdkTestSupport.advanceClock(1500);
        BDGameSDK.login(game, (c, m, d) -> code[0] = c);
        assertTrue(s.until(() -> s.top() instanceof LoginActivity && s.view("login_by_phone_num") != null));
        assertEquals("自动登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBannedStoredAccountsAutoLoginShowsTheBanDialogsThenTheLoginPages() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "dave", "pass123"));
        SdkServerStandIn.Account a = server.account("dave");
        a.nextLoginCode = 95;
        // The message has three '#'-separated parts; the dialog must show the second as its title
        // and the third, a space and the first as its text.
        a.nextLoginMessage = "400-000-0000#账号异常#您的账号因违规被封禁";
        Dialog ban = autoLoginBanDialog();
        assertEquals("账号异常", text(ban, "txtTitle"));
        assertEquals("您的账号因违规被封禁 400-000-0000", text(ban, "txtContent"));
        ban.findViewById(id(ban, "btnA")).performClick();
        assertTrue(s.until(() -> s.view("login_by_phone_num") != null));

        s.top().onBackPressed();
        // A second code gives a different dialog whose text names the account; its button switches
        // account and must close the dialog.
        a.nextLoginCode = 80030;
        Dialog forbidden = autoLoginBanDialog();
        assertEquals("账号dave已被封禁", text(forbidden, "txtContent"));
        forbidden.findViewById(id(forbidden, "btnA")).performClick(); // switch account
        assertTrue(s.until(() -> !forbidden.isShowing() && s.view("login_by_phone_num") != null));
    }

    /** Logs in again with the stored account and waits for the dialog its auto-login's answer brings. */
    private Dialog autoLoginBanDialog() {
        // Resetting first means the dialog found below can only come from this login.
        ShadowDialog.reset();
        SdkTestSupport.advanceClock(1500);
        BDGameSDK.login(game, (c, m, d) -> { });
        assertTrue(s.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Looks an id up by name in the dialog's own package resources.
     */
    private static int id(Dialog d, String name) {
        return d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName());
    }

    private static String text(Dialog d, String id) {
        return ((android.widget.TextView) d.findViewById(id(d, id))).getText().toString();
    }

    @Test
    public void thePagesLoginLogsTheStoredAccountInAtTheNextStartAndKeepsTheSessionWhenAskedAgain() throws Exception {
        server.addAccount("heidi", Base64Utils.encode("pass123bdgame".getBytes(), true), "13800000008"); // no bind-phone prompt
        assertTrue(SdkTestSupport.loginWithPassword(controller, "heidi", "pass123"));
        // the next start of the app: the process's user is gone, the preferences stay
        AccountManager.getInstance().clearLoginUser(null);
        ActivityController<GameActivity> next = SdkTestSupport.startGame();
        Screens screens = new Screens(next);
        boolean[] panel = {false};
        for (int i = 0; i < 2; i++) { // the second login is asked while logged in
            // Each round starts from an empty record of page loads.
            RecordingWebView.LOADED.clear();
            SdkTestSupport.advanceClock(1500);
            SdkTestSupport.command(next.get(), "bdgamesdk://login");
            // The `|=` records whether the panel was ever seen, and the non-short-circuit `|`
            // still checks the page each poll. The wait ends on either, and the panel must never
            // have appeared.
            assertTrue(screens.until(() -> (panel[0] |= screens.top() instanceof LoginActivity && screens.view("login_by_phone_num") != null) | SdkTestSupport.pageGot(
                    "LoginIResponseSuccess('" + server.account("heidi").uid + "','" + BDGameSDK.getLoginAccessToken() + "')")));
        }
        assertFalse(panel[0]);
        assertTrue(server.received().stream().anyMatch(j -> j.optInt("act") == 46));
        // No request with act 9, the act the logout test sees carrying the token, so the session
        // was kept.
        assertTrue(server.received().stream().noneMatch(j -> j.optInt("act") == 9));
        assertFalse(SdkTestSupport.pageGot("LoginSessionInvalid()"));
        assertTrue(BDGameSDK.isLogined());
    }

    @Test
    public void localLoginMakesAGuestWhoLogsInAutomaticallyNextTime() {
        int[] code = {99};
        SdkTestSupport.advanceClock(1500);
        BDGameSDK.loginLocal((c, m, d) -> code[0] = c);
        assertTrue(s.until(() -> code[0] == 0));
        assertTrue(BDGameSDK.getLoginUser(game).isGuest());
        // the guest config answer brings the server's guest account
        assertTrue(s.until(() -> !TextUtils.isEmpty(BDGameSDK.getLoginAccessToken())));

        code[0] = 99;
        SdkTestSupport.advanceClock(1500);
        BDGameSDK.login(game, (c, m, d) -> code[0] = c);
        assertTrue(s.until(() -> code[0] == 0));
        // The second login reuses the guest, seen in a request with act 62, and stays a guest.
        assertTrue(server.received().stream().anyMatch(j -> j.optInt("act") == 62));
        assertTrue(BDGameSDK.getLoginUser(game).isGuest());
    }

    @Test
    public void changeAccountLogsTheOtherUserInForThePage() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "carol", "pass123"));
        SdkTestSupport.advanceClock(1500);
        BDGameSDK.changeAccount();
        assertTrue(s.until(() -> s.top() instanceof LoginActivity && s.view("login_by_phone_num") != null));
        phoneLogin(PHONE, true);
        assertTrue(pageHeardLoginOf(PHONE));
    }

    @Test
    public void logoutEndsTheSessionOnTheServer() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "dave", "pass123"));
        // The token is taken before logout, so the logout request can be matched to it.
        String token = BDGameSDK.getLoginAccessToken();
        SdkTestSupport.command(game, "bdgamesdk://logout");
        SdkTestSupport.command(game, "bdgamesdk://isLogined");
        assertTrue(s.until(() -> SdkTestSupport.pageGot("getIsLogined(false)")));
        assertTrue(s.until(() -> server.received().stream().anyMatch(j -> j.optInt("act") == 9 && token.equals(j.optString("AccessToken")))));
    }

    @Test
    public void anExpiredTokenReachesThePageAsSessionInvalid() throws Exception {
        assertTrue(SdkTestSupport.loginWithPassword(controller, "erin", "pass123"));
        server.expire(18);
        // the heartbeat the login scheduled comes due
        PendingIntent tick = shadowOf(game.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        Robolectric.buildService(BDPlatformService.class, shadowOf(tick).getSavedIntent()).create().startCommand(0, 1);
        assertTrue(s.until(() -> SdkTestSupport.pageGot("LoginSessionInvalid()")));
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void riskAnswerOpensTheSwipeCaptchaAndRetriesTheLogin() {
        server.riskNextLogin();
        openPanel();
        phoneLogin(PHONE, true);
        slide(captcha(), false);
        // A short slide fails the match, which shows up as a request with act 72 and IsVerify 2,
        // and a new captcha follows.
        assertTrue(s.until(() -> server.received().stream().anyMatch(j -> j.optInt("act") == 72 && j.optInt("IsVerify") == 2)));
        // the second picture comes from the memory cache, before its dialog is laid out
        CaptchaDialog second = captcha();
        assertTrue(gapInPicture(captchaView(second)));
        slide(second, true);
        assertTrue(pageHeardLoginOf(PHONE));
        // The request with act 72 and IsVerify 1 comes from the slide that reached the gap.
        assertTrue(server.received().stream().anyMatch(j -> j.optInt("act") == 72 && j.optInt("IsVerify") == 1));
    }

    /** The newest captcha dialog, once its image is in and the gap cut. */
    private CaptchaDialog captcha() {
        // A one-element array so the lambda can keep the dialog it found. captchaX is at least
        // width/2 once createCaptcha has run, so a gap above 0 means the piece is ready.
        Dialog[] d = {null};
        assertTrue(s.until(() -> (d[0] = ShadowDialog.getLatestDialog()) instanceof CaptchaDialog && d[0].isShowing()
                && gap(d[0]) > 0));
        return (CaptchaDialog) d[0];
    }

    private static SwipeCaptchaView captchaView(Dialog d) {
        return d.findViewById(d.getContext().getResources().getIdentifier("swipeCaptchaView", "id", d.getContext().getPackageName()));
    }

    /**
     * Reads the private captchaX; any reflection failure fails the test as an AssertionError.
     */
    private static int gap(Dialog d) {
        try {
            Field x = SwipeCaptchaView.class.getDeclaredField("captchaX");
            x.setAccessible(true);
            return x.getInt(captchaView(d));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The gap is cut from where the picture is drawn, not from the blank above it. */
    private static boolean gapInPicture(SwipeCaptchaView v) {
        // Maps the picture the same way createCaptcha does and adds the top padding, so both sit
        // in view coordinates.
        RectF picture = new RectF(v.getDrawable().getBounds());
        v.getImageMatrix().mapRect(picture);
        picture.offset(0, v.getPaddingTop());
        RectF gap = new RectF();
        try {
            Field p = SwipeCaptchaView.class.getDeclaredField("captchaPath");
            p.setAccessible(true);
            ((Path) p.get(v)).computeBounds(gap, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // picture.top above 0 ensures there is blank space above the picture, so the check can
        // tell the two apart; the gap's exact bounds must lie inside the picture.
        return picture.top > 0 && picture.contains(gap);
    }

    /** Drags the slider to the gap or leaves it short, and lets go. */
    private static void slide(Dialog d, boolean toTheGap) {
        SeekBar bar = d.findViewById(d.getContext().getResources().getIdentifier("dragBar", "id", d.getContext().getPackageName()));
        // Robolectric's setProgress fires no touch events, so the shadow's listener is called by
        // hand around it.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        // Progress equal to captchaX is the gap itself. Progress 0 falls at least half the view's
        // width short of it.
        bar.setProgress(toTheGap ? gap(d) : 0);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void aPanelThatNeverComesUpIsAFailForThePage() {
        SdkTestSupport.advanceClock(1500);
        SdkTestSupport.command(game, "bdgamesdk://login");
        // The panel's launch goes through this activity first.
        assertTrue(s.until(() -> s.top() instanceof ConcertActivity));
        // Taking its started intent means the login screen is never built, which the page must
        // hear about as a failure.
        shadowOf(s.top()).getNextStartedActivity(); // the login screen never comes up
        assertTrue(s.until(() -> SdkTestSupport.pageGot("LoginIResponseFail()")));
    }

    /**
     * Depth-first search returning the first Button in the tree, or null.
     */
    private static Button button(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            Button b = v instanceof Button ? (Button) v : v instanceof ViewGroup ? button((ViewGroup) v) : null;
            if (b != null) return b;
        }
        return null;
    }
}
