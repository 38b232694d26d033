/*
 * Base class for channel-specific payment flows. PayFlowManager fills in the host, the request,
 * the channel manager, the callback info and the amount through setters, then calls start. start
 * checks isChannelReady and either shows a failure toast or hands off to the subclass's pay.
 * Subclasses call startStatus to create a PayStatusController that polls with the selected
 * option's query time, and to report a statistics event tagged 102. submitOrder returns result
 * code -3003 to the activity together with the order from its intent. All flow state lives in
 * protected fields that subclasses read and write directly.
 */
package com.baidu.game.publish.base.paycenter.channel.flow;

import android.widget.Toast;

import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.pay.flow.PayStatus;
import com.baidu.game.publish.base.pay.flow.PayStatusController;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import java.util.List;

public abstract class PayFlow {


	protected ViewControllerManager host;
	protected PayRequest payInfo;
	protected PaymentChannel channelManager;
	protected PayCallbackInfo payParams;
	/**
	 * Selected channel option; subclasses set it in isChannelReady, and startStatus dereferences
	 * it.
	 */
	protected ChannelOption<?> channel;
	protected PayStatusController payTask;
	protected long amount;

	protected abstract boolean isChannelReady();

	protected abstract void pay();

	public void setHost(ViewControllerManager host) {
		this.host = host;
	}

	/**
	 * Copies the stored amount into the request as the channel's pay amount.
	 */
	protected void applyAmount() {
		payInfo.setChannelPayCent(amount);
	}


	protected void submitOrder() {
		// Reads the "order" parcelable from the launching intent and passes it with code -3003 and
		// a localized message.
		PayOrderInfo mPayOrderInfo = host.getActivity().getIntent().getParcelableExtra("order");
		String  errorDesc=  host.getActivity().getString(ResourceUtils.getStringId(host.getActivity(), "bdp_passport_pay_submit"));
		host.setActivityCallbackResult(-3003, errorDesc,mPayOrderInfo);
	}

	public void start() {
		// Readiness is checked first so pay never runs without a usable channel.
		if (!isChannelReady()) {
			Toast.makeText(host.getActivity(), ResourceUtils.getStringId(host.getActivity(), "bdp_paycenter_channel_check_fail"), Toast.LENGTH_SHORT).show();
			return;
		}
		pay();
	}

	protected void startStatus(PayStatus status, String channel, String cooperatorOrderSerial) {
		// Polling interval comes from the selected channel option's query time.
		payTask = new PayStatusController(this, host, status, payInfo, channelManager, this.channel.getQueryTime(), channel, cooperatorOrderSerial);
		payTask.startPolling();
		// The report carries the request's cooperator order serial, while the argument goes only
		// to the status controller.
		reportStatus(status, channel, payInfo.getCooperatorOrderSerial());
	}
	protected void startStatus(PayStatus status, String channel, String cooperatorOrderSerial,int orderMode) {
		payTask = new PayStatusController(this, host, status, payInfo, channelManager, this.channel.getQueryTime(), channel, cooperatorOrderSerial,orderMode);
		payTask.startPolling();
		reportStatus(status, channel, payInfo.getCooperatorOrderSerial(),orderMode);
	}

	protected void reportStatus(PayStatus status, String channel, String cooperatorOrderSerial) {
		// -1 stands for "no order mode", so an AliPay report gets an empty pay mode.
		reportStatus(status, channel, cooperatorOrderSerial, -1);
	}

	protected void reportStatus(PayStatus status, String channel, String cooperatorOrderSerial, int orderMode) {
		// Without a channel manager no report is sent.
		if (channelManager == null) {
			return;
		}
		String paymode;
		// Maps the channel id to a pay-mode tag: AliPay with orderMode 1 gives "pay_alipayfast", 0
		// gives "pay_alipayquick" and anything else gives ""; unknown channel ids also give "".
		if ("AliPay".equals(channelManager.getChannelId())) {
			if(orderMode==1){
				paymode="pay_alipayfast";
			}else if(orderMode==0){
				paymode="pay_alipayquick";
			}else{
				paymode="";
			}
		} else if ("WeixinWallet".equals(channelManager.getChannelId())) {
			paymode = "pay_wechat";
		} else if ("BaiduBeanPay".equals(channelManager.getChannelId())) {
			paymode = "pay_baidu_coin";
		} else if ("VoucherPay".equals(channelManager.getChannelId())) {
			paymode = "pay_voucher";
		} else {
			paymode = "";
		}
		// The status string and channel name go into the event's error info.
		TagReporter.reportNow(host.getActivity(), EventTag.create(102)
				.setErrorInfo("pay", paymode, "" + status.toString(), channel, cooperatorOrderSerial));
	}

	public void setPayInfo(PayRequest payInfo) {
		this.payInfo = payInfo;
	}


	protected ChannelOption<?> findChannel(String channelOptionName) {
		List<ChannelOption<?>> channelOptions = channelManager.getOptions();
		// Returns the first option whose key equals the name, or null when none does; the name
		// must be non-null because equals is called on it.
		if (channelOptions.size() == 0) {
			return null;
		}
		for (int i = 0; i < channelOptions.size(); i++) {
			if (channelOptionName.equals(channelOptions.get(i).getKey())) {
				return channelOptions.get(i);
			}
		}
		return null;
	}


	public void setChannelManager(PaymentChannel channelManager) {
		this.channelManager = channelManager;
	}

	public void setPayParams(PayCallbackInfo payParams) {
		this.payParams = payParams;
	}

	/**
	 * Hook for subclasses; PayFlowManager calls it when the flow is replaced or cancelled.
	 */
	public void release() {
		// noop
	}

	public void setFlowManager(PayFlowManager payFlowManager) {

	}

	public void setAmount(long amount) {
		this.amount = amount;
	}
}
