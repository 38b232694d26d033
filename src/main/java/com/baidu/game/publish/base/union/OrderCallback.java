/*
 * Tells which way queryOrderStatus ended: no stored order, or an order reported.
 */
package com.baidu.game.publish.base.union;

public interface OrderCallback {
    void onNoOrder();

    void onOrderReported();
}
