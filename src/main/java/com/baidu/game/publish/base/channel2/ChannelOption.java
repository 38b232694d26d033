package com.baidu.game.publish.base.channel2;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one selectable payment option of a channel: its key, pay ID and type, query time, amount
 * limits and fixed amounts. ChannelConfigParser's fillOption and the subclass matchOption fill it
 * in.
 */
public class ChannelOption<T> {

    private String key;
    private String payId;
    private String payType;
    private int queryTime = 0;
    /**
     * The defaults mean no limit, 0 up to Long.MAX_VALUE, which is the same range the parser
     * produces for an empty AmountLimit. Parsed values come from PriceFormatter.toCents.
     */
    private long minAmount = 0;
    private long maxAmount = Long.MAX_VALUE;
    /**
     * Stays empty unless the config gives an AmountList; the parser then replaces it with a list
     * sorted ascending.
     */
    private List<Long> amounts = new ArrayList<>(1);

    public void setModel(T model) {
    }

    public void setChannelTag(String channelTag) {
    }

    public void setHintText(String text) {

    }

    public void setName(String name) {

    }

    public String getKey() {
        return key;
    }

    public long getMinAmount () { return minAmount; }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public void setQueryTime(int queryTime) {
        this.queryTime = queryTime;
    }

    public void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getPayId() {
        return payId;
    }

    public int getQueryTime() {
        return queryTime;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public void setMinAmount(long minAmount) {
        this.minAmount = minAmount;
    }

    public void setAmounts(List<Long> amounts) {
        this.amounts = amounts;
    }
}
