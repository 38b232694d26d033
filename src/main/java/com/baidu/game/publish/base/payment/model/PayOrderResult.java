/*
 * Mutable holder for the reply to a payment order: an int status, a cash order serial and jump
 * info. Until set, status is 0 and the strings are null; nothing here checks or interprets the
 * status value.
 */
package com.baidu.game.publish.base.payment.model;

public class PayOrderResult  {
    private int status;
    private String cashOrderSerial;
    private String jumpInfo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    public String getJumpInfo() {
        return jumpInfo;
    }

    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }
}
