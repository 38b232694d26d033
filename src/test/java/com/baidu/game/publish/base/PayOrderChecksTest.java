/*
 * Each refusal case passes through refused, which expects code -3002, a specific text, and either
 * the order or null. The cases are ordered so that each one passes the checks before it: serial,
 * then login, then extra-info JSON, the amount cap, and zero amount with zero ratio. A successful
 * payment then shows that productId is merged into the extra info. Finally, account type 2 is
 * refused only for a missing product id.
 */
package com.baidu.game.publish.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** PublishService.pay's checks of the game's order before the cashier desk opens. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderChecksTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Saved so restore can reset the static field; otherwise type 2 would leak into later tests in
     * the same JVM.
     */
    private final int type = AccountHelper.accountType;
    private Object[] got;

    @After
    public void restore() {
        AccountHelper.accountType = type;
        // Removes the login user this test sets, so other tests start logged out.
        AccountManager.getInstance().clearLoginUser(activity);
    }

    private static PayOrderInfo order(String serial, long cent, int ratio, String name, String ext) {
        PayOrderInfo o = new PayOrderInfo();
        o.setCooperatorOrderSerial(serial);
        o.setTotalPriceCent(cent);
        o.setRatio(ratio);
        o.setProductName(name);
        o.setProductId("p1");
        o.setExtInfo(ext);
        return o;
    }

    /** Pays; true when the cashier is started, otherwise got holds {code, text, order or null}. */
    private boolean pay(PayOrderInfo o) {
        got = null;
        boolean started = PublishService.getInstance().pay(activity, o, null, (c, m, d) -> got = new Object[] {c, m, d});
        // Ties the return value to whether an activity really started, so true means the cashier
        // was launched.
        assertEquals(started, shadowOf(activity).getNextStartedActivity() != null);
        return started;
    }

    private void refused(PayOrderInfo o, String text, boolean withOrder) {
        assertTrue(!pay(o) && got != null);
        assertEquals(-3002, got[0]);
        assertEquals(text, got[1]);
        assertEquals(withOrder ? o : null, got[2]);
    }

    @Test
    public void eachOrderCheckRefusesWithItsText() {
        // The slash makes the serial invalid; this check comes before the login check, since
        // nobody is logged in yet.
        refused(order("co/1", 600, 10, "gem", null), "订单号无效", true);
        refused(order("co1", 600, 10, "gem", null), "用户未登录", true);
        LoginUser u = new LoginUser();
        u.setCpUid("cp1");
        u.setAutoLoginToken(new AutoLoginToken());
        AccountManager.getInstance().setLoginUser(activity, u);
        refused(order("co1", 600, 10, "gem", "not json"), "扩展信息格式错误", true);
        // 10000001 cents is one above the 10000000 cap that the later success case accepts.
        refused(order("co1", 10000001, 10, "gem", null), "订单金额超出上限", true);
        // Zero amount and zero ratio together are refused; either one alone passes.
        refused(order("co1", 0, 0, "gem", null), "订单金额和兑换比例不能同时为空", true);

        PayOrderInfo top = order("co1", 10000000, 0, "gem", "{\"a\":1}"); // the cap itself is allowed
        assertTrue(pay(top));
        // productId is added after the keys already present in the extra-info JSON.
        assertEquals("{\"a\":1,\"productId\":\"p1\"}", top.getExtInfo());

        // a special account type is checked on the product id only
        AccountHelper.accountType = 2;
        // Under type 2, an amount above the cap, with no name and no extra info, still starts the
        // cashier.
        assertTrue(pay(order("co1", 20000000, 0, null, null)));
        PayOrderInfo noId = order("co1", 600, 10, "gem", null);
        noId.setProductId(null);
        // This refusal passes null instead of the order to the callback.
        refused(noId, "商品名称不能为空", false);
    }
}
