/*
 * Flow bound to one channel option key given at construction. Readiness looks that key up among
 * the channel manager's options and, when found, stores the option in the inherited channel field,
 * which startStatus later reads for the query time.
 */
package com.baidu.game.publish.base.paycenter.channel.flow;

import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.payment.channel.AliPayController;
import com.baidu.game.publish.base.utils.Logger;

/**
 * 指定了渠道名的支付流程(如支付宝)
 */
public abstract class NamedChannelPayFlow extends PayFlow {

	private String channelName;

	public NamedChannelPayFlow(String channelName) {
		this.channelName = channelName;
	}

	@Override
	protected boolean isChannelReady() {
		ChannelOption<?> option = findChannel(channelName);
		if (option == null) {
			return false;
		}
		// Without this assignment startStatus would have no option to take the query time from.
		channel = option;
		Logger.debug(AliPayController.class.getSimpleName(), "paychannel ok");
		return true;
	}


}
