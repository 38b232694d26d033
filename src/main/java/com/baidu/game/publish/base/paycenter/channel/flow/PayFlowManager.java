/*
 * Chooses and runs a payment flow based on the channel id. A static map ties channel ids to
 * factories, with entries registered for AliPay and WeixinWallet. startPay validates its inputs,
 * builds the flow, injects the request data, starts it and makes it current, releasing any
 * previous flow. It then launches the channel. Unknown channel ids get a toast instead. At most
 * one flow is current at a time; destroy releases it and drops the UI dispatcher reference.
 */
package com.baidu.game.publish.base.paycenter.channel.flow;

import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.channel2.ChannelDispatcher;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.payment.channel.AliPayController;
import com.baidu.game.publish.base.paycenter.channel.weixin.WeixinPayController;
import com.baidu.game.publish.base.pay.center.PayCenterFlowController;
import com.baidu.game.publish.base.pay.support.PayToast;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;

import java.util.HashMap;

/**
 * 管理支付流程
 */
public class PayFlowManager {

	/**
	 * The base factory returns null; every registered entry overrides create.
	 */
	private static class FlowFactory {
		PayFlow create() {
			return null;
		}
	}

	private PayCenterFlowController uiDispatcher;
	private PayFlow currentFlow;

	/**
	 * Public and static, so every manager instance shares the same registrations.
	 */
	public static HashMap<String, FlowFactory> flowFactories = new HashMap<>();

	// 按渠道 id 注册支付流程
	static {
		flowFactories.put("AliPay", new FlowFactory() {
			@Override
			PayFlow create() {
				return new AliPayController();
			}
		});
		flowFactories.put("WeixinWallet", new FlowFactory() {
			@Override
			PayFlow create() {
				return new WeixinPayController();
			}
		});
	}

	public void setUiDispatcher(PayCenterFlowController uiDispatcher) {
		this.uiDispatcher = uiDispatcher;
	}

	public void cancelCurrentFlow() {
		if (currentFlow != null) {
			Logger.debug("destory mPayFlow " + currentFlow);
			currentFlow.release();
			currentFlow = null;
		}
	}

	private boolean checkParams(final PayRequest amount, PaymentChannel channelManager, ViewControllerManager manager) {
		// Any null input fails the check; the toast can only be shown when the manager is present.
		if (amount == null || channelManager == null || manager == null) {
			if (manager != null) {
				PayToast.showUnorderedError(manager.getActivity());
			}
			return false;
		}
		return true;
	}

	public void startPay(PayRequest info,
	                     final PaymentChannel channelManager, PayCallbackInfo payParams,
	                     final long amount, final ViewControllerManager manager) {
		if (!checkParams(info, channelManager, manager)) {
			return;
		}
		final String channelId = channelManager.getChannelId();
		FlowFactory flowProducer = flowFactories.get(channelId);
		if (flowProducer != null) {
			// All setters run before start, because start calls isChannelReady, which reads the
			// channel manager.
			PayFlow flow = flowProducer.create();
			flow.setHost(manager);
			flow.setPayInfo(info);
			flow.setChannelManager(channelManager);
			flow.setPayParams(payParams);
			flow.setFlowManager(this);
			flow.setAmount(amount);
			flow.start();
			// The flow becomes current and the channel is launched even if start found the channel
			// not ready.
			setCurrentFlow(flow);
			ChannelDispatcher.launchChannel(manager.getActivity(), channelManager);
			return;
		}
		// Reached only when no factory is registered for the channel id.
		PayToast.showToastById(manager.getActivity(),
				"bdp_paycenter_tips_un_opay_channel_version");
	}

	public void destroy() {
		cancelCurrentFlow();
		// Releasing the reference lets the dispatcher be collected with its UI.
		if (uiDispatcher != null) {
			uiDispatcher = null;
		}
	}


	private void setCurrentFlow(PayFlow currentFlow) {
		// The previous flow is released before the new one replaces it.
		cancelCurrentFlow();
		this.currentFlow = currentFlow;
	}
}
