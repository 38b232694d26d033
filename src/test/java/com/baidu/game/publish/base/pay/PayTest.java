/*
 * Runs pay flows from the page's pay command through the cashier desk, PayTask or IWXAPI, to the
 * result the page hears. Robolectric only records started activities, so settle plays the system's
 * part. It hands each finished screen's result to the screen below or to the game, builds each
 * intent the game's shadow reports, and pauses the screen it covers, keeping screens and requests
 * as parallel stacks. start adds a real-named adult account "payer" to the server and logs it in;
 * stop resets PayTask's result, the forced real-name flag and the server. The tests drive channel
 * slots, dialogs and toasts through view id names.
 */
package com.baidu.game.publish.base.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.ConcertActivity;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Base64Utils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.evtalix.connector.GameActivity;
import com.evtalix.connector.RecordingWebView;
import com.evtalix.connector.SdkTestSupport;
import com.bytedance.applog.AppLog;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.SdkServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class PayTest {
    private static final String PHONE = "13800138000";
    private GameActivity game;
    /** The SDK's screens over the game, and for each the intent that started it for a result (or null). */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    /**
     * Each screen is paused at most once, when the first screen is laid over it.
     */
    private final Set<Activity> paused = new HashSet<>();

    @Before
    public void start() throws Exception {
        // "pw" as the login page sends it; a real-named adult, so the pay's real-name check lets the cashier open
        SdkServerStandIn.Account a = SdkTestSupport.startServer().addAccount("payer",
                Base64Utils.encode("pwbdgame".getBytes(), true), PHONE);
        a.realName = "张三";
        a.idNo = "110101199001011234";
        ActivityController<GameActivity> c = SdkTestSupport.startGame();
        game = c.get();
        // Every test begins with this account logged in.
        assertTrue(SdkTestSupport.loginWithPassword(c, "payer", "pw"));
    }

    @After
    public void stop() {
        // PayTask's result and SdkConfig's forced real-name flag live beyond a test, so both are
        // reset here.
        PayTask.setResult(null);
        SdkConfig.getInstance().setRealNameAuthForce(false);
        SdkTestSupport.server.stop();
    }

    /** Sends the page's pay command and plays the system's part until the cashier desk is open. */
    private Activity pay(String query) {
        // Each command here follows a 1.5 s clock advance.
        SdkTestSupport.advanceClock(1500);
        // The order serial, product name and ratio are fixed; each test adds the amount.
        SdkTestSupport.command(game, "bdgamesdk://pay?cooperator_order_serial=co1&product_name=gem&ratio=10&" + query);
        assertTrue(settle(() -> top() instanceof CashierDeskActivity));
        return top();
    }

    /** Plays the system's part until the page hears the call. */
    private boolean pageGets(String call) {
        return settle(() -> SdkTestSupport.pageGot(call));
    }

    private Activity top() {
        // With no SDK screen built, the game is the top.
        return screens.isEmpty() ? game : screens.get(screens.size() - 1).get();
    }

    /**
     * Scans from the top down and returns the index of the highest finishing screen, or -1 if none
     * is finishing.
     */
    private int finished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    private boolean moved() {
        // True when settle has work: a finishing screen, or a started intent that is not yet
        // built.
        return finished() >= 0 || shadowOf(game).peekNextStartedActivity() != null;
    }

    /** Plays the system's part (hands each finished screen's result back, starts each started screen) until done holds. */
    private boolean settle(BooleanSupplier done) {
        // Each round waits up to 15 s; the loop ends when done holds or the wait times out, and
        // the value of done is returned either way.
        while (SdkTestSupport.waitFor(() -> done.getAsBoolean() || moved(), 15000) && !done.getAsBoolean()) {
            int i = finished();
            // Finished screens are handled before new intents, and the loop checks again after
            // each one.
            if (i >= 0) {
                Activity finished = screens.remove(i).get();
                Intent request = requests.remove(i);
                if (request != null) {
                    // After the remove, index i-1 is the screen that was directly below, or the
                    // game when i was 0.
                    shadowOf(i > 0 ? screens.get(i - 1).get() : game).receiveResult(request,
                            shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                }
                continue;
            }
            Intent next = shadowOf(game).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = shadowOf(game).peekNextStartedActivityForResult();
            // A started intent counts as for-result only when the next for-result entry is the
            // same intent by filterEquals; that entry is then consumed too, so both queues stay in
            // step.
            boolean withResult = forResult != null && forResult.intent.filterEquals(next)
                    && shadowOf(game).getNextStartedActivityForResult() != null;
            if (!screens.isEmpty() && paused.add(top())) {
                screens.get(screens.size() - 1).pause(); // as the system does; ConcertActivity ends itself while resumed
            }
            // The started class is built and set up, then pushed with its request intent, or with
            // null if it was not started for a result.
            screens.add(Robolectric.buildActivity(activityClass(next), next).setup());
            requests.add(withResult ? next : null);
        }
        return done.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Turns the component's class name into an activity class; a missing class fails the
            // test with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View view(View root, String id) {
        // Looks the id name up in the view's own package.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    private static void click(View root, String id) {
        View v = view(root, id);
        // Fails, with the id as the message, when the view is absent or performClick returns false
        // because the view has no click listener.
        assertTrue(id, v != null && v.performClick());
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the cashier desk's home view with its channel list. */
    private static View desk(Activity cashier) {
        View desk = cashier.getWindow().getDecorView();
        // The pay button's appearance within 10 s marks the home view as ready.
        assertTrue(SdkTestSupport.waitFor(() -> view(desk, "bdp_btn_pay") != null, 10000));
        return desk;
    }

    /** Picks a channel slot on the home view and presses pay. */
    private static View payWith(Activity cashier, String slot) {
        View desk = desk(cashier);
        click(desk, slot);
        click(desk, "bdp_btn_pay");
        return desk;
    }

    /** Waits for the result dialog and presses its back button. */
    private void closeResultDialog() {
        // Waits up to 20 s for a showing dialog that has btn_back.
        assertTrue(SdkTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && view(dialog(), "btn_back") != null, 20000));
        click(dialog(), "btn_back");
    }

    @Test
    public void alipayQuickPayPaid() {
        Activity cashier = pay("total_price_cent=600");
        // The order is marked paid on the server before the pay starts.
        SdkTestSupport.server.markOrder("co1", true);
        // PayTask will report status 9000.
        PayTask.setResult(Collections.singletonMap("resultStatus", "9000"));
        payWith(cashier, "bdp_paymod_first");
        closeResultDialog();
        assertTrue(pageGets("PayIResponseSuccess()"));
    }

    @Test
    public void alipayCancelledEndsAsFailure() {
        // No PayTask result is set and the order is unpaid, so the page hears Fail.
        payWith(pay("total_price_cent=600"), "bdp_paymod_first");
        closeResultDialog();
        assertTrue(pageGets("PayIResponseFail()"));
    }

    @Test
    public void weixinPendingIsSubmittedAndReportedAtTheNextLogin() {
        // IWXAPI's next error code is 0.
        IWXAPI.setNextErrCode(0);
        payWith(pay("total_price_cent=600"), "bdp_paymod_second");
        closeResultDialog();
        assertTrue(pageGets("PayIResponseSubmitOrder()"));
        // The server recorded action code 0x186 for the order.
        assertEquals(0x186, SdkTestSupport.server.findOrder("co1").action);

        // The order is marked paid before the next login, so the saved order is found paid when it
        // is queried.
        SdkTestSupport.server.markOrder("co1", true);
        SdkTestSupport.advanceClock(1500);
        SdkTestSupport.command(game, "bdgamesdk://login"); // the stored account logs in automatically
        // the saved order was queried and reported, and is no longer kept
        assertTrue(settle(() -> SharedPrefsStore.getInstance(game).getString("CashOrderSerial").isEmpty()));
        // and the union reporter passed the paid purchase on
        assertTrue(AppLog.EVENTS.stream().anyMatch(e -> e.startsWith("purchase ") && e.contains("\"is_success\":true")));
    }

    @Test
    public void aMinorsPayWaitsAtTheUnderAgeDialogUntilItIsClosed() {
        SdkTestSupport.server.account("payer").idNo = "110101201501011234"; // verified, and under 18
        SdkConfig.getInstance().setRealNameAuthForce(true); // as a config with "Force":"1" sets it at the handshake
        SdkTestSupport.advanceClock(1500);
        SdkTestSupport.command(game, "bdgamesdk://pay?cooperator_order_serial=co1&product_name=gem&ratio=10&total_price_cent=600");
        assertTrue(settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && view(dialog(), "bd_ok") != null));
        // get() fails the test if no ConcertActivity is among the built screens.
        ActivityController<? extends Activity> concert = screens.stream().filter(c -> c.get() instanceof ConcertActivity).findFirst().get();
        concert.resume(); // on top again under its dialog, as the system does
        // its no-response watchdog (about 3 s) passes while the dialog is open
        assertFalse(SdkTestSupport.waitFor(concert.get()::isFinishing, 4000));
        // Closing the dialog with bd_ok ends the pay as Fail.
        click(dialog(), "bd_ok");
        assertTrue(pageGets("PayIResponseFail()"));
    }

    @Test
    public void closedBeforeSubmittingIsCancelled() {
        View desk = desk(pay("total_price_cent=600"));
        // Back opens a confirm dialog, and its cancel button keeps the desk open.
        click(desk, "bdp_paycenter_btn_back");
        click(dialog(), "bdp_paycenter_btn_dialog_cancel");
        assertTrue(top() instanceof CashierDeskActivity && !top().isFinishing());
        click(desk, "bdp_paycenter_btn_back");
        // Confirming ends the pay as Cancel.
        click(dialog(), "bdp_paycenter_btn_dialog_ensure");
        assertTrue(pageGets("PayIResponseCancel()"));
    }

    @Test
    public void aGuestIsSentToBindAPhoneFirstWhenGuestsMayNotPay() {
        // The server's guest-pay flag is off.
        SdkTestSupport.server.allowGuestPay = "0";
        // as on a fresh install: no stored account or user, so the local login makes a guest
        game.deleteFile("bdp_accounts");
        AccountManager.clearAutoLogin(game);
        // Holds 99 until the login callback sets the code.
        int[] code = {99};
        SdkTestSupport.advanceClock(1500);
        BDGameSDK.loginLocal((c, m, d) -> code[0] = c);
        // and the guest config answer (with the server's allow-guest-pay flag) is in
        assertTrue(settle(() -> code[0] == 0 && !TextUtils.isEmpty(BDGameSDK.getLoginAccessToken())));
        assertTrue(BDGameSDK.getLoginUser(game).isGuest());
        SdkTestSupport.advanceClock(1500);
        SdkTestSupport.command(game, "bdgamesdk://pay?cooperator_order_serial=co1&product_name=gem&ratio=10&total_price_cent=600");
        // Instead of the cashier desk, the pay leads to BindPhoneActivity.
        assertTrue(settle(() -> top() instanceof BindPhoneActivity));
        assertTrue(screens.stream().noneMatch(c -> c.get() instanceof CashierDeskActivity));
    }

    @Test
    public void orderCheckFailsWithItsText() {
        SdkTestSupport.advanceClock(1500);
        Object[] got = new Object[2];
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("co2");
        order.setTotalPriceCent(600);
        // got is read right after pay returns, so the check is expected to call back before then,
        // with -31 and its text.
        BDGameSDK.pay(game, order, null, (code, msg, data) -> {
            got[0] = code;
            got[1] = msg;
        });
        assertEquals(-31, got[0]);
        assertEquals("商品名称不能为空", got[1]);
        // the page's callback is given no order on this check
        SdkTestSupport.advanceClock(1500);
        // The command has no product_name, and the page hears Fail within 2 s.
        SdkTestSupport.command(game, "bdgamesdk://pay?cooperator_order_serial=co3&total_price_cent=600");
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.pageGot("PayIResponseFail()"), 2000));
        // No screen was built and nothing was started.
        assertTrue(screens.isEmpty() && shadowOf(game).peekNextStartedActivity() == null);
    }

    @Test
    public void amountPageRefusesAnAmountOutOfRange() throws Exception {
        // A zero total opens the amount page with a free-amount field.
        View desk = payWith(pay("total_price_cent=0"), "bdp_paymod_first");
        assertTrue(SdkTestSupport.waitFor(() -> view(desk, "bdp_paycenter_et_othermoney") != null, 5000));
        EditText amount = (EditText) view(desk, "bdp_paycenter_et_othermoney");
        // 6000 is above the 5000 limit shown in the toast.
        amount.setText("6000");
        click(desk, "bdp_paycenter_btn_pay");
        assertEquals("单笔最多充值5000.00元", ShadowToast.getTextOfLatestToast());
        // 0.5 is below the 1.00 minimum.
        amount.setText("0.5");
        click(desk, "bdp_paycenter_btn_pay");
        assertEquals("单笔最少充值1.00元", ShadowToast.getTextOfLatestToast());
        // "1e" is refused as soon as it is set, before any click.
        amount.setText("1e");
        assertEquals("金额只能输入数字", ShadowToast.getTextOfLatestToast());
        amount.setText("30");
        click(desk, "bdp_paycenter_btn_pay");
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.server.findOrder("co1") != null, 5000));
        // 30 yuan reaches the server as 3000 fen.
        assertEquals(3000, SdkTestSupport.server.findOrder("co1").request.getLong("TotalPriceCent"));
    }
}
