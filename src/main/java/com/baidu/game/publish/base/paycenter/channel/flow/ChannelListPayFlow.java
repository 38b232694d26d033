/*
 * Payment flow that counts as ready when the channel manager offers at least one option.
 */
package com.baidu.game.publish.base.paycenter.channel.flow;

/**
 * 有多个渠道的支付流程
 */
public abstract class ChannelListPayFlow extends PayFlow {

	@Override
	protected boolean isChannelReady() {
		return channelManager.getOptions().size() > 0;
	}
}
