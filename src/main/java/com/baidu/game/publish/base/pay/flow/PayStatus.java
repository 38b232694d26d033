/*
 * Outcomes a payment can end with: success, failure, submitted, cancelled, unsupported payment
 * method.
 */
package com.baidu.game.publish.base.pay.flow;

public enum PayStatus {
    /**
     * 支付成功
     */
    success,
    /**
     * 支付失败
     */
    fail,
    /**
     * 支付已提交
     */
    submit,
    /**
     * 被取消
     */
    cancel,
    /**
     * 不支持该支付方式
     */
    notSupport
}
