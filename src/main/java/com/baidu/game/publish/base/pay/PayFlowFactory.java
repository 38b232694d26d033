/*
 * Hands out payment flows by type from one lazily built instance. CN yields a new CnPayFlow on
 * each call. GLOBAL creates a class found by name through its no-argument constructor and falls
 * back to DefaultPayFlow on failure. A null type throws.
 */
package com.baidu.game.publish.base.pay;

import java.lang.reflect.Constructor;

/**
 * 支付流程工厂类
 */
public class PayFlowFactory {

    /**
     * The holder class is initialised only on the first getInstance(), and the JVM makes that
     * thread-safe without locking.
     */
    private static final class SingletonHolder {
        static final PayFlowFactory INSTANCE = new PayFlowFactory();
    }

    public static PayFlowFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PayFlowFactory() {
    }

    public PayFlow create(PayFlowType type) {
        if (type == PayFlowType.CN) {
            return new CnPayFlow();
        } else if (type == PayFlowType.GLOBAL) {
            // Any exception below, including a missing class or a failed cast, leaves flow null.
            PayFlow flow = null;
            try {
                Class<?> cls = Class.forName("com.baidu.game.publish.pay.GooglePayFlow");
                Constructor<?> cons = cls.getDeclaredConstructor();
                flow = (PayFlow) cons.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (flow == null) {
                return new DefaultPayFlow();
            }
            return flow;
        } else {
            throw new RuntimeException("PayFlowType is null");
        }
    }

    public enum PayFlowType {
        CN, GLOBAL;
    }

}
