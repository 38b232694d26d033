/*
 * Carries a product amount, a status, extra payment info and a jump string. setReserved accepts a
 * value but discards it, and jumpInfo has a setter but no getter.
 */
package com.baidu.game.publish.base.payment.model;

public class PayProductInfo  {
    private int amount;
    private PayExtraInfo extraInfo;
    private int status;
    private String jumpInfo;

    public void setReserved(String reserved) {
        //Note: no implement
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public PayExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(PayExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }
}
