/*
 * Drives the SDK's phone-binding, phone-change, password-change and forgotten-password flows end
 * to end under Robolectric, against a local server whose stored accounts and sent SMS codes the
 * tests read and change directly. Each test either logs a user in through `AccountHelper` or opens
 * the login panel, then calls a `BDGameSDK` entry. It walks whatever screens open through
 * `Screens` by view id name, and checks the server's account, the saved login preferences, toasts
 * and the callback code. Setup must run in order: server, game, then a clock jump. Teardown closes
 * every screen above the game before stopping the server.
 */
package com.baidu.game.publish.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.widget.ChangePasswordActivity;
import com.baidu.game.publish.base.widget.ConfirmDialog;
import com.baidu.game.publish.base.widget.LoginActivity;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.RecordingWebView;
import com.evtalix.connector.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServerStandIn;

/** Bind phone, change the bound phone, change password and forget password, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AccountManagementTest {
    private SdkServerStandIn server;
    private GameActivity game;
    private Screens s;
    /**
     * Last code a facade callback delivered; `Integer.MIN_VALUE` means none yet. It is an array so
     * the callback lambdas can write it, and JUnit builds a new instance for each test, so it
     * starts empty each time.
     */
    private final int[] result = {Integer.MIN_VALUE};

    @Before
    public void start() throws Exception {
        // Started before the game so the SDK's init and login calls already go to this server.
        server = SdkTestSupport.startServer();
        // `startGame` returns only after the init callback reached the page, so the game activity
        // is the root and only screen here.
        s = new Screens(SdkTestSupport.startGame());
        game = (GameActivity) s.top();
        // Moves past `SdkFacade`'s 1000 ms guard, including call times kept in statics from
        // earlier tests, so the first facade call is not dropped.
        SdkTestSupport.advanceClock(1500);
    }

    @After
    public void stop() {
        // the user leaves the screens still open
        while (s.top() != game) {
            // Each finished screen is popped by `step`, which hands its result to the screen
            // below; the loop ends once the game is on top again.
            s.top().finish();
            s.step();
        }
        server.stop();
    }

    @Test
    public void bindPhoneToAnAccountWithoutOne() {
        // Logged in without a phone, so the account starts unbound.
        login("guest1", null);
        assertFalse(BDGameSDK.hasBindPhoneNum(game));
        BDGameSDK.bindPhoneNum(game, (code, desc, v) -> result[0] = code);
        // With the right code the phone is bound on the server, and a page with a back-to-game
        // button follows.
        submitCode("login_by_phone_num", "13800000001", "login_verification_num", false, "btn_login_by_phone_num");
        assertTrue(s.until(() -> visible("bdp_back_to_game")));
        assertEquals("13800000001", server.account("guest1").phone);
        s.click("bdp_back_to_game");
        assertTrue(s.until(() -> result[0] == 0));
        assertTrue(BDGameSDK.hasBindPhoneNum(game));
    }

    @Test
    public void changeTheBoundPhoneAfterTheIdentityCheck() {
        // The name and ID are set on the server's account after login, so the identity check after
        // the old phone's code shows them without a real-name step.
        SdkServerStandIn.Account a = login("user2", "13800000002");
        a.realName = "张三";
        a.idNo = "11010119900307123X";
        BDGameSDK.changeBindPhoneNum(game, (code, desc, v) -> result[0] = code);
        assertTrue(s.until(() -> visible("btn_change")));
        s.click("btn_change");
        submitCode("login_by_phone_num", "13800000002", "login_verification_num", false, "btn_login_by_phone_num");
        assertTrue(s.until(() -> visible("bdp_confirm_btn") && "张三".contentEquals(((TextView) s.view("bdp_tv_user_name")).getText())));
        // Four characters, matching the end of the ID number set above.
        s.type("bdp_input_code", "123X");
        s.click("bdp_confirm_btn");
        // The confirm button disappearing means the check passed and the new-phone page replaced
        // it.
        assertTrue(s.until(() -> !visible("bdp_confirm_btn")));
        submitCode("login_by_phone_num", "13900000009", "login_verification_num", false, "btn_login_by_phone_num");
        assertTrue(s.until(() -> visible("bdp_back_to_game")));
        assertEquals("13900000009", a.phone);
        s.click("bdp_back_to_game");
        assertTrue(s.until(() -> result[0] == 0));
    }

    @Test
    public void changePasswordThenOnlyTheNewOneLogsIn() {
        login("user3", null);
        SharedPreferences saved = game.getSharedPreferences("username_password_login", 0);
        saved.edit().putString("sp_username0", "user3").putString("sp_pwd0", "abc123")
                .putString("sp_username1", "other").putString("sp_pwd1", "pw").commit();
        // The page confirms success through the finishing screen's result intent, read below,
        // rather than through this callback.
        BDGameSDK.changePassword(game, (code, desc, v) -> result[0] = code);
        assertTrue(s.until(() -> s.top() instanceof ChangePasswordActivity));
        Activity screen = s.top();
        s.type("edt_input_password_old", "abc123");
        s.type("edt_input_password", "xyz789");
        s.type("edt_input_password_again", "xyz789");
        s.click("tv_sure");
        // Plain `waitFor` instead of `s.until`: `step` would pop the finishing screen, and its
        // result intent is still needed. Teardown pops it later.
        assertTrue(SdkTestSupport.waitFor(screen::isFinishing, 10000));
        // what the screen reports up to the caller (which the facade then keeps to itself)
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("intent_key_callback_result_code", -1));
        // the changed account's saved entry moves to the end without its old password
        assertEquals("{sp_pwd0=pw, sp_pwd1=, sp_username0=other, sp_username1=user3}", new java.util.TreeMap<>(saved.getAll()).toString());
        // The old password is refused with code 80001 while the new one succeeds.
        assertEquals(80001, loginCode("user3", "abc123"));
        assertEquals(0, loginCode("user3", "xyz789"));
    }

    @Test
    public void forgetPasswordFromTheAccountLoginPage() {
        // Not logged in: the flow starts from the login panel, and the account is found through
        // its phone.
        server.addAccount("user4", enc("abc123"), "13800000004");
        SharedPreferences saved = game.getSharedPreferences("username_password_login", 0);
        saved.edit().putString("sp_username0", "user4").putString("sp_pwd0", "old")
                .putString("sp_username1", "other").putString("sp_pwd1", "pw").commit();
        // The panel's login callback is what sets the result to 0 once the new password logs in.
        openForgetPassword();
        submitCode("edt_forget_password_phone", "13800000004", "edt_forget_password_verification", false, "btn_next");
        assertTrue(s.until(() -> visible("tv_username")));
        assertEquals("user4", ((TextView) s.view("tv_username")).getText().toString());
        s.type("edt_input_password", "new456b");
        s.type("edt_input_password_again", "new456b");
        s.click("tv_sure");
        assertTrue(s.until(() -> visible("btn_login")));
        // the reset account's saved entry moves to the end without its password; the one after it moves down
        assertEquals("{sp_pwd0=pw, sp_pwd1=, sp_username0=other, sp_username1=user4}", new java.util.TreeMap<>(saved.getAll()).toString());
        s.type("login_username", "user4");
        s.type("login_password", "new456b");
        // Login needs the privacy agreement ticked, and on a fresh panel one click ticks it.
        s.click("rb_privacy_agree");
        s.click("btn_login");
        assertTrue(s.until(() -> result[0] == 0));
        assertEquals("user4", AccountManager.getInstance().getLoginUser().getAccountName());
    }

    @Test
    public void bindPhoneRefusesAnEmptyFieldAWrongCodeAndAPhoneOfAnotherAccount() {
        server.addAccount("other", enc("abc123"), "13800000006");
        login("guest5", null);
        BDGameSDK.bindPhoneNum(game, (code, desc, v) -> result[0] = code);
        assertTrue(s.until(() -> visible("login_by_phone_num")));
        // A phone with no code typed: the submit click shows the empty-field toast at once, with
        // no code requested.
        s.type("login_by_phone_num", "13800000005");
        s.click("btn_login_by_phone_num");
        assertEquals("输入栏不能为空", ShadowToast.getTextOfLatestToast());
        submitCode("login_by_phone_num", "13800000005", "login_verification_num", true, "btn_login_by_phone_num");
        assertTrue(s.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code clears the code field and leaves the account unbound.
        assertEquals("", ((TextView) s.view("login_verification_num")).getText().toString());
        assertNull(server.account("guest5").phone);
        // This phone already belongs to the "other" account. Binding is refused with a page whose
        // close button ends the flow with callback code -40.
        submitCode("login_by_phone_num", "13800000006", "login_verification_num", false, "btn_login_by_phone_num");
        assertTrue(s.until(() -> visible("bdp_iv_close")));
        s.click("bdp_iv_close");
        assertTrue(s.until(() -> result[0] == -40));
        assertFalse(BDGameSDK.hasBindPhoneNum(game));
    }

    @Test
    public void changePhoneRefusesAWrongOldCodeAndAsksForTheRealNameFirst() {
        // No real name is stored for this account, so after the old phone's code the real-name
        // page comes first.
        login("user9", "13800000009");
        BDGameSDK.changeBindPhoneNum(game, (code, desc, v) -> result[0] = code);
        assertTrue(s.until(() -> visible("btn_change")));
        s.click("btn_change");
        submitCode("login_by_phone_num", "13800000009", "login_verification_num", true, "btn_login_by_phone_num");
        assertTrue(s.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // After the wrong code, the code the server actually sent is typed and submitted again,
        // without asking for a new one.
        s.type("login_verification_num", server.lastSmsCode("13800000009"));
        s.click("btn_login_by_phone_num");
        assertTrue(s.until(() -> visible("tv_auth_sure")));
        s.type("edt_name", "李四");
        s.type("edt_card", "11010119900307123X");
        s.click("tv_auth_sure");
        // Once the real name is saved, the flow returns to phone entry for the new number.
        assertTrue(s.until(() -> !visible("tv_auth_sure") && visible("login_by_phone_num")));
        assertEquals("李四", server.account("user9").realName);
    }

    @Test
    public void forgetPasswordForAPhoneWithNoAccountOrAWrongCode() {
        server.addAccount("user7", enc("abc123"), "13800000007");
        openForgetPassword();
        // No account has this phone: a `ConfirmDialog` says so instead of moving on.
        submitCode("edt_forget_password_phone", "13800000008", "edt_forget_password_verification", false, "btn_next");
        assertTrue(s.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog));
        assertEquals("该手机号下无绑定帐号", ((ConfirmDialog) ShadowDialog.getLatestDialog()).messageView.getText().toString());
        // The right phone with a wrong code stays on the code page; the username page never shows.
        submitCode("edt_forget_password_phone", "13800000007", "edt_forget_password_verification", true, "btn_next");
        assertTrue(s.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(visible("tv_username"));
    }

    // ------------------------------------------------------------------ helpers

    /** A user (password abc123) logged in through the SDK's own account-and-password login call. */
    private SdkServerStandIn.Account login(String name, String phone) {
        // The password is stored in the same encoding `loginCode` sends, so a plain "abc123" logs
        // in.
        SdkServerStandIn.Account a = server.addAccount(name, enc("abc123"), phone);
        assertEquals(0, loginCode(name, "abc123"));
        return a;
    }

    private int loginCode(String name, String pwd) {
        int[] code = {Integer.MIN_VALUE};
        // The JSON is built by concatenation, so names and passwords must contain no quote or
        // backslash.
        AccountHelper.loginWithPassword(game, "username",
                "{\"username\":\"" + name + "\",\"password\":\"" + enc(pwd) + "\",\"registerType\":0}",
                (c, d, o) -> code[0] = c);
        // Up to 10 s for the callback; a code that never arrives fails here, not as a bogus
        // return.
        assertTrue(SdkTestSupport.waitFor(() -> code[0] != Integer.MIN_VALUE, 10000));
        return code[0];
    }

    private static String enc(String pwd) {
        // Appends "bdgame" before Base64, the same form the server's accounts are created with, so
        // sent and stored passwords compare equal.
        return Base64Utils.encode((pwd + "bdgame").getBytes(), true);
    }

    /** Opens the login panel, goes to the account login page and taps "forget password". */
    private void openForgetPassword() {
        // The login callback stays registered, so a later successful login on the panel sets the
        // result to 0.
        BDGameSDK.login(game, (code, desc, v) -> result[0] = code);
        assertTrue(s.until(() -> s.top() instanceof LoginActivity && visible("title")));
        // Tapping "title" switches the panel to the account-and-password page.
        s.click("title");
        s.click("tv_forget_password");
        assertTrue(visible("edt_forget_password_phone"));
    }

    /**
     * Types the phone, taps "get code", types the code the stand-in sent (or a wrong one) and
     * submits, again while the screen says no code was got yet (the SMS answer is still on its way).
     */
    private void submitCode(String phoneId, String phone, String codeId, boolean wrong, String submitId) {
        assertTrue(s.until(() -> visible(phoneId)));
        s.type(phoneId, phone);
        // The get-code control has a different id on each page: "login__verification_num_get" on
        // the bind and change pages, "ll_verification_num" on the forgot-password page.
        View get = s.view(phoneId.equals("login_by_phone_num") ? "login__verification_num_get" : "ll_verification_num");
        assertTrue(get.performClick());
        // Waits until the server has recorded a code for this phone, so the code is readable
        // before typing.
        assertTrue(s.until(() -> server.lastSmsCode(phone) != null));
        String code = server.lastSmsCode(phone);
        // A wrong code always differs from the sent one: "1111" unless the sent code is "1111",
        // then "2222".
        s.type(codeId, !wrong ? code : code.equals("1111") ? "2222" : "1111");
        // Submits again each tick while the toast says no code was got yet or the code is empty.
        // The toast is reset first, so a stale one cannot decide; no toast or any other toast ends
        // the loop.
        assertTrue(s.until(() -> {
            ShadowToast.reset();
            s.click(submitId);
            String t = ShadowToast.getTextOfLatestToast();
            return !"未获取验证码".equals(t) && !"验证码不能为空".equals(t);
        }));
    }

    private boolean visible(String id) {
        View v = s.view(id);
        // `isShown` also needs every ancestor visible and attached, so a view on a hidden page
        // counts as not visible.
        return v != null && v.isShown();
    }
}
