/*
 * Runs the domestic payment entry. start() first checks that an order was set, then looks up the
 * logged-in pay user, and only then opens a PayCenterFlowController on the page manager. The
 * controller is built once, from the goods, order and user held at that moment, so setPayPage,
 * setOrder and setGoods must all be called before start().
 */
package com.baidu.game.publish.base.pay;

import android.app.Activity;

import com.baidu.game.publish.base.account.login.PaymentHelper;
import com.baidu.game.publish.base.pay.center.PayCenterFlowController;
import com.baidu.game.publish.base.pay.support.PayToast;
import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.payment.model.PayUser;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class CnPayFlow implements PayFlow {
    private ViewControllerManager payPage;

    private PayCenterFlowController process;

    private Activity activity;

    private PayUser user;

    /**
     * Builds the controller only on first use and then reuses it, so a later setOrder or setGoods,
     * or a second start(), does not change what it was given.
     */
    private void createProcess() {
        if (process == null) {
            process = new PayCenterFlowController(payPage);
            process.setPayChannel(goods);
            process.setPayOrder(order);
            process.setPayUser(user);
        }
    }

    private void loadUser() {
        user = PaymentHelper.getPayUser(activity);
    }

    private void submitPayment() {
        createProcess();
        payPage.showNext(process, null);
    }

    private boolean checkOrder() {
        if (order != null) {
            return true;
        } else {
            PayToast.showToastById(activity, "bdp_paycenter_tips_un_order");
            return false;
        }
    }

    /**
     * Reloads the user on every call; when none is found the activity is finished and a
     * not-logged-in toast is shown.
     */
    private boolean checkLogin() {
        loadUser();
        if (user != null) {
            return true;
        } else {
            activity.finish();
            PayToast.showToastById(activity, "bdp_paycenter_tips_unlogin");
            return false;
        }
    }

    @Override
    public void start() {
        if (!checkOrder()) {
            return;
        }
        if (checkLogin()) {
            submitPayment();
        }
    }

    private PayRequest order;

    @Override
    public void setOrder(PayRequest order) {
        this.order = order;
    }

    @Override
    public void setPayPage(ViewControllerManager manager) {
        this.payPage = manager;
        // The activity comes from the manager here, so a null manager throws and start() needs
        // this call first.
        this.activity = this.payPage.getActivity();
    }

    private PayCallbackInfo goods;

    @Override
    public void setGoods(PayCallbackInfo goods) {
        this.goods = goods;
    }
}
