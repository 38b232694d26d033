package com.baidu.game.publish.base.pay.channel.session;

import com.baidu.game.publish.base.pay.center.PayCenterFlowController;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

/**
 * 支付提交
 */
public class PaySubmitter {

    private PayCenterFlowController service;

    private ViewControllerManager payPage;

    private ValueHolder amount;

    public PaySubmitter(PayCenterFlowController service, ViewControllerManager payPage) {
        this.service = service;
        this.payPage = payPage;
        initAmount();
    }

    public ValueHolder getAmount() {
        return amount;
    }

    /**
     * The holder is filled from the order's total price in cents, so the amount passed on in
     * submit() is that price.
     */
    public final void initAmount() {
        amount = new ValueHolder();
        amount.setValue(service.getPayOrder().getTotalPriceCent());
    }

    /**
     * Reads the holder at submit time, so a change made through getAmount() after construction is
     * what gets sent.
     */
    public void submit(PaymentChannel channel) {
        service.getPayFlowCenter().startPay(service.getPayOrder(), channel, service.getPayChannel(), getAmount().getValue(), payPage);
    }

}
