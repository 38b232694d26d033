/*
 * Holds the outcome of a payment query: result code, message and order id. resultCode is -1 until
 * setResultCode is called. setReserved, setNotes and setDuration accept values but store nothing.
 */
package com.baidu.game.publish.base.payment.model;

public class PayQueryResult  {
    private int resultCode = -1;
    private String message;
    private String orderId;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReserved(String reserved) {
        //Note: no implement
    }

    public void setNotes(String notes) {
        //Note: no implement
    }

    public void setDuration(long duration) {
        //Note: no implement
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
