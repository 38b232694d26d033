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

    private ValueHolder timer;

    public PaySubmitter(PayCenterFlowController service, ViewControllerManager payPage) {
        this.service = service;
        this.payPage = payPage;
        initTimer();
    }

    public ValueHolder getTimer() {
        return timer;
    }

    /**
     * The holder is filled from the order's total price in cents, so the value passed on as
     * timeStamp in submit() is that price.
     */
    public final void initTimer() {
        timer = new ValueHolder();
        timer.setValue(service.getPayOrder().getTotalPriceCent());
    }

    /**
     * Reads the holder at submit time, so a change made through getTimer() after construction is
     * what gets sent.
     */
    public void submit(PaymentChannel channel) {
        long timeStamp = getTimer().getValue();
        service.getPayFlowCenter().startPay(service.getPayOrder(), channel, service.getPayChannel(), timeStamp, payPage);
    }

}
