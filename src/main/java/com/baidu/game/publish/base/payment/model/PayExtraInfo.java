package com.baidu.game.publish.base.payment.model;

public class PayExtraInfo  {
    private String payUrl;
    private String payType;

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
}
