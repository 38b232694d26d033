/*
 * Mutable holder filled by WalletOrderRequest with the cash order serial, used later to follow the
 * order, and the PayReq passed to the WeChat API.
 */
package com.baidu.game.publish.base.pay.channel.wallet;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WalletPayResult {
    private String cashOrderSerial;
    private PayReq payReq;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public PayReq getPayReq() {
        return payReq;
    }

    public void setPayReq(PayReq payReq) {
        this.payReq = payReq;
    }
}
