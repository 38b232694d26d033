/*
 * Contract for a payment flow: callers hand over the page manager, order and goods through the
 * setters, then call start().
 */
package com.baidu.game.publish.base.pay;

import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public interface PayFlow {
    void start();

    void setPayPage(ViewControllerManager manager);

    void setOrder(PayRequest order);

    void setGoods(PayCallbackInfo goods);
}
