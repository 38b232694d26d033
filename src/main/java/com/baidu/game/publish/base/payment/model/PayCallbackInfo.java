/*
 * Mutable holder for two strings that travel with a payment callback; both stay null until their
 * setters are called.
 */
package com.baidu.game.publish.base.payment.model;

public class PayCallbackInfo  {
    private String callbackExtra;
    private String extInfo;

    public String getCallbackExtra() {
        return callbackExtra;
    }

    public void setCallbackExtra(String callbackExtra) {
        this.callbackExtra = callbackExtra;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
