/*
 * The result passed to queryChannels callers: the remaining channel list, plus the channel matched
 * to the saved ID, or null when none matched.
 */
package com.baidu.game.publish.base.channel2;

import java.util.List;

public class ChannelResult {
    /**
     * Excludes the selected channel, which pickMatchingChannel removes from this list.
     */
    private List<PaymentChannel> channels;
    private PaymentChannel selectedChannel;
    private PaymentChannel fallbackChannel;

    public void setSelectedChannel(PaymentChannel channel) {
        selectedChannel = channel;
    }

    public List<PaymentChannel> getChannels() {
        return channels;
    }

    public PaymentChannel getSelectedChannel() {
        return selectedChannel;
    }

    public PaymentChannel getFallbackChannel() {
        return fallbackChannel;
    }

    public void setChannels(List<PaymentChannel> channels) {
        this.channels = channels;
    }
}
