/*
 * Callback that RechargePage.notifyAmount calls with the amount the user picked.
 */
package com.baidu.game.publish.base.paycenter.channel.amount;

public interface AmountListener {

	void onAmountChanged(long amount);
}
