/*
 * Holds four optional strings that describe how a payment is carried out: a URL, a type, a cash
 * order serial and a free-form parameter. Each is set and read on its own, with no checks.
 */
package com.baidu.game.publish.base.payment.model;

public class PayExtraInfo  {
    private String payUrl;
    private String payType;
    private String cashOrderSerial;
    private String parameter;

    public String getPayUrl() {
        return payUrl;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
