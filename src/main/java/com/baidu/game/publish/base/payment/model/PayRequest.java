/*
 * Builds the payment request from a PayOrderInfo. The constructor is private, so fromPayOrderInfo
 * is the only way to create one. It copies the serial, product name, ratio, total price, cpUid and
 * the purchaseBaiduGoods flag, and uses the price to decide whether the amount is already fixed.
 */
package com.baidu.game.publish.base.payment.model;

public class PayRequest {
    private String cooperatorOrderSerial;
    private String productName;
    private int ratio;
    private long totalPriceCent;
    private boolean priced; // 订单金额是否已经确定
    private long channelPayCent = 0;
    private String cpUid;
    
    /**
     * 标记是否是使用百度支付的
     */
    public String purchaseBaiduGoods;
    
    public String remark = "";
    
    public int payMode = 1;

    private PayRequest() {

    }

    /**
     * payOrderInfo must not be null. productId, extInfo and canPay are not copied.
     */
    public static PayRequest fromPayOrderInfo(PayOrderInfo payOrderInfo) {
        PayRequest payRequest = new PayRequest();
        payRequest.setCooperatorOrderSerial(payOrderInfo.getCooperatorOrderSerial());
        payRequest.setProductName(payOrderInfo.getProductName());
        payRequest.setRatio(payOrderInfo.getRatio());
        payRequest.setTotalPriceCent(payOrderInfo.getTotalPriceCent());
        payRequest.setCpUid(payOrderInfo.getCpUid());
        payRequest.purchaseBaiduGoods = payOrderInfo.isPurchaseBaiduGoods;
        // priced is true only for a positive total: 600 gives true, while 0 or -1 gives false. It
        // is set once here; later setTotalPriceCent calls do not update it.
        if (payOrderInfo.getTotalPriceCent() > 0) {
            payRequest.priced = true;
        } else {
            payRequest.priced = false;
        }
        return payRequest;
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public int getRatio() {
        return ratio;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public boolean isPriced() {
        return priced;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public long getChannelPayCent() {
        return channelPayCent;
    }

    public void setChannelPayCent(long channelPayCent) {
        this.channelPayCent = channelPayCent;
    }
}
