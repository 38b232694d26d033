/*
 * pay orders at once for a priced payInfo, or first shows a RechargePage whose chosen amount sets
 * both price fields. createOrder sends the wallet order. onOrderResult launches WeChat with the
 * returned PayReq and calls submitOrder straight away without waiting for WeChat's answer. That
 * answer arrives later in onWeixinResult and becomes a status page for the same cash order serial.
 */
package com.baidu.game.publish.base.paycenter.channel.weixin;

import com.baidu.game.publish.base.account.login.PaymentHelper;
import com.baidu.game.publish.base.pay.channel.wallet.WalletPayResult;
import com.baidu.game.publish.base.pay.flow.PayStatus;
import com.baidu.game.publish.base.pay.support.PayResultCodes;
import com.baidu.game.publish.base.pay.support.PayToast;
import com.baidu.game.publish.base.paycenter.channel.amount.RechargePage;
import com.baidu.game.publish.base.paycenter.channel.flow.NamedChannelPayFlow;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.union.PayStatsReporter;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信支付: 下单取得微信支付参数, 调起微信, 再轮询订单状态
 */
public class WeixinPayController extends NamedChannelPayFlow {

	public WeixinPayController() {
		super("WeixinWallet");
	}

	/**
	 * 未定价的订单先在金额页选金额
	 */
	@Override
	protected void pay() {
		if (payInfo.isPriced()) {
			applyAmount();
			createOrder();
			return;
		}
		RechargePage page = new RechargePage(host);
		// The picked amount becomes both the total and the channel price, so 600 sets both to 600.
		page.setListener(amount -> {
			payInfo.setTotalPriceCent(amount);
			payInfo.setChannelPayCent(amount);
			createOrder();
		});
		page.setAmountOptions(channel.getAmounts(), channel.getMinAmount(), channel.getMaxAmount());
		page.setRechargeInfo(payInfo);
		host.showNext(page, null);
	}

	private void createOrder() {
		StatManager.getInstance(host.getActivity()).trackEvent("pay_wechat");
		boolean isRequesting = PaymentHelper.createPaymentByWallet(host.getActivity(), channel, payParams, payInfo,
				(resultCode, msg, result) -> onOrderResult(resultCode, msg, result));
		// false means the request was not started, and the user gets only a toast.
		if (!isRequesting) {
			PayToast.showRequestFailed(host.getActivity());
		}
	}

	private void onOrderResult(int resultCode, String msg, WalletPayResult result) {
		// A zero code without a result also counts as failure. Codes that PayResultCodes calls
		// non-abort show a fail status; all others show only a network toast.
		if (resultCode != 0 || result == null) {
			if (PayResultCodes.isNotAbortCode(resultCode)) {
				startStatus(PayStatus.fail, msg, "");
			} else {
				PayToast.showNetworkError(host.getActivity());
			}
			return;
		}
		final String cashOrderSerial = result.getCashOrderSerial();
		// Records the serial under "pay_wechat" before WeChat is opened.
		PayStatsReporter.getInstance().restoreOrder(host.getActivity(), cashOrderSerial, payInfo, "pay_wechat");
		IWXAPI api = IWXAPI.createWXAPI(host.getActivity(), result.getPayReq().appId);
		// If WeChat cannot be launched, the order is shown as failed at once with its serial, and
		// submitOrder is skipped.
		if (!api.sendReq(result.getPayReq(), errCode -> onWeixinResult(errCode, cashOrderSerial))) {
			startStatus(PayStatus.fail, null, cashOrderSerial);
			return;
		}
		submitOrder();
	}

	/**
	 * errCode 0 支付成功, -2 用户取消, 其它失败; 结果都以订单轮询为准
	 */
	private void onWeixinResult(int errCode, String cashOrderSerial) {
		if (errCode == 0) {
			startStatus(PayStatus.success, null, cashOrderSerial);
		} else if (errCode == -2) {
			startStatus(PayStatus.cancel, host.getActivity().getString(ResourceUtils.getStringId(host.getActivity(),
					"bdp_passport_pay_cancel")), cashOrderSerial);
		} else {
			startStatus(PayStatus.fail, null, cashOrderSerial);
		}
	}
}
