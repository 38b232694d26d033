/*
 * One payment channel as built by ChannelConfigParser: its registry ID, name, optional offer text,
 * action type and the options that passed parsing.
 */
package com.baidu.game.publish.base.channel2;

import java.util.List;

public class PaymentChannel {

    private String channelId;
    private String name;
    private String specialOfferDesc;
    /**
     * The parser stores only values 0 to 4 here, and it also maps out-of-range integers to 0.
     */
    private int actionType = 0;
    /**
     * When built by ChannelConfigParser this holds at least one option, because a channel with
     * none is dropped.
     */
    private List<ChannelOption<?>> options;

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public String getSpecialOfferDesc() {
        return specialOfferDesc;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public void setSpecialOfferDesc(String specialOfferDesc) {
        this.specialOfferDesc = specialOfferDesc;
    }

    public List<ChannelOption<?>> getOptions() {
        return options;
    }

    public void setOptions(List<ChannelOption<?>> options) {
        this.options = options;
    }
}
