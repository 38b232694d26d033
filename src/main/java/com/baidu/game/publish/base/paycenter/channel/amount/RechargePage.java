/*
 * Pay-center controller that holds the recharge amount options and limits that AmountPage
 * consults. The caller supplies preset values, their formatted labels and the min/max through
 * setAmountOptions, ratio text through setRechargeInfo, and a receiver for the chosen amount
 * through setListener. On the first resume, startPayFlow proceeds with onDataLoaded only if
 * options were set; otherwise it toasts an error and goes back. For that reason setAmountOptions
 * has to come before the first resume. Primary and secondary controllers are AmountPage instances
 * that differ in the alternate-layout flag and the pay-mode layout.
 */
package com.baidu.game.publish.base.paycenter.channel.amount;

import android.os.Bundle;

import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.pay.center.PayCenterController;
import com.baidu.game.publish.base.pay.support.PayToast;
import com.baidu.game.publish.base.pay.support.PriceFormatter;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ChildController;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import java.util.List;

public class RechargePage extends PayCenterController {

	/**
	 * Labels are parallel to amountValues: the label at index i describes the value at index i.
	 */
	private String[] amountLabels;
	private List<Long> amountValues;
	/**
	 * minAmount and maxAmount are compared against PriceFormatter.toFen results, so they share the
	 * units of amountValues.
	 */
	private long minAmount;
	private long maxAmount;
	private PayRequest rechargeInfo;
	private AmountListener listener;

	public RechargePage(ViewControllerManager host) {
		super(host);
	}

	public void setTitle(String title) {
		// 不需要
	}

	/**
	 * rechargeInfo must already be set through setRechargeInfo; AmountPage calls this while
	 * binding its body.
	 */
	public String getExchangeRatioText() {
		return String.format(ResourceUtils.getStringByName(getContext(),
				"bdp_paycenter_exchange_ratio"), rechargeInfo.getRatio(), rechargeInfo.getProductName());
	}

	public String getMinAmountText() {
		return PriceFormatter.formatFen(minAmount);
	}

	public String getMaxAmountText() {
		return PriceFormatter.formatFen(maxAmount);
	}

	@Override
	protected void startPayFlow() {
		// A null amountValues means setAmountOptions never ran, so there is nothing to show.
		if (amountValues != null) {
			onDataLoaded(null);
		} else {
			PayToast.showChannelError(getActivity());
			getViewControllerManager().onBackPressed();
		}
	}

	@Override
	protected void onResume(boolean isInitial, Bundle data) {
		super.onResume(isInitial, data);
		// Only the initial resume starts the flow; coming back to the page does not restart it.
		if (isInitial) {
			startPayFlow();
		}
	}

	@Override
	protected ChildController createPrimaryController(ViewControllerManager host) {
		AmountPage amount = new AmountPage(host, this);
		// Primary variant uses the default layout, so its AmountPage binds outMoneyTipView.
		amount.setUseAltLayout(false);
		amount.onPayStateChanged(ResourceUtils.getLayoutByName(getContext(),
				"bdp_paycenter_layout_paymode_name_other"));
		amount.setBodyLayoutId(ResourceUtils.getLayoutByName(getContext(),
				"bdp_paycenter_paycontent_card_other"));
		return amount;
	}

	@Override
	protected ChildController createSecondaryController(ViewControllerManager host) {
		AmountPage amount = new AmountPage(host, this);
		// Secondary variant uses the alternate layout and the landscape pay-mode layout.
		amount.setUseAltLayout(true);
		amount.onPayStateChanged(ResourceUtils.getLayoutByName(getContext(),
				"bdp_paycenter_layout_paymode_name_other_land"));
		amount.setBodyLayoutId(ResourceUtils.getLayoutByName(getContext(),
				"bdp_paycenter_paycontent_card_other"));
		return amount;
	}

	/**
	 * Returns the label array itself, or null if setAmountOptions has not run.
	 */
	public String[] initHandler() {
		return amountLabels;
	}

	public void setAmountOptions(List<Long> amountValues, long minAmount,
	                             long maxAmount) {
		this.amountValues = amountValues;
		this.amountLabels = PriceFormatter.formatYuanList(amountValues);
		this.minAmount = minAmount;
		// The maximum is clamped by PriceFormatter, while the minimum is stored as given.
		this.maxAmount = PriceFormatter.clampToLimit(maxAmount);
	}

	public boolean belowMin(float amount) {
		return PriceFormatter.toFen(amount) < minAmount;
	}

	public boolean exceedsMax(float amount) {
		return PriceFormatter.toFen(amount) > maxAmount;
	}

	/**
	 * Returns the first index whose value equals the converted amount; for example, if toFen gives
	 * 1000 and the values are [600, 1000], the result is 1. It returns -1 when nothing matches or
	 * no options are set.
	 */
	public int indexOfAmount(float amount) {
		if (amountValues == null) {
			return -1;
		}
		for (int i = 0; i < amountValues.size(); i++) {
			// The list element is unboxed here, so this compares numbers, not Long references.
			if (PriceFormatter.toFen(amount) == amountValues.get(i)) {
				return i;
			}
		}
		return -1;
	}

	public void selectAmount(float amount) {
		notifyAmount(PriceFormatter.toFen(amount));
	}

	public long getAmountValue(int index) {
		// Null or empty options yield 0 rather than an index lookup.
		if (amountValues == null || amountValues.isEmpty()) {
			return 0;
		}
		// With options present, index -1 or one past the end throws; callers pass the flow
		// layout's selection.
		return amountValues.get(index);
	}

	public void notifyAmount(long amount) {
		// With no listener set, the amount is dropped without notice.
		if (listener != null) {
			listener.onAmountChanged(amount);
		}
	}

	public void setListener(AmountListener listener) {
		this.listener = listener;
	}

	public void setRechargeInfo(PayRequest rechargeInfo) {
		this.rechargeInfo = rechargeInfo;
	}
}
