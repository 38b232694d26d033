/*
 * Provides one shared, stateless instance through INSTANCE; the private constructor prevents any
 * other.
 */
package com.baidu.game.publish.base.payment.model;

public class PaySingleton {

    public static final PaySingleton INSTANCE = new PaySingleton();
    private PaySingleton() {
        //Note: no implement
    }
}
