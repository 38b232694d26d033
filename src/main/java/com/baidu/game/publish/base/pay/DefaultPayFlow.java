/*
 * Fallback flow that ignores every setter and whose start() only logs an error; the factory
 * returns it when the looked-up flow class cannot be created.
 */
package com.baidu.game.publish.base.pay;

import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

public class DefaultPayFlow implements PayFlow {
    @Override
    public void start() {
        Logger.e("PayFlow ref class not found!");
    }

    @Override
    public void setPayPage(ViewControllerManager manager) {

    }

    @Override
    public void setOrder(PayRequest order) {

    }

    @Override
    public void setGoods(PayCallbackInfo goods) {

    }
}
