/*
 * Drives one Alipay payment through one of two routes, chosen per order. pay builds a fresh
 * recharge page and picks the AliKuai channel. A priced order goes straight to route selection. An
 * unpriced one first shows an amount picker, whose listener writes the chosen cents into payInfo
 * before selecting. Selection takes the fast route when the AliFast channel exists and the Alipay
 * app is installed, otherwise the quick route, which creates an order and hands its parameter to
 * AliPaySdkTask. Each server callback hides the loading view and then continues, ends the flow
 * through startStatus, or shows a network error; the fast route can also open the Alipay app and
 * wait for a broadcast that carries the outcome.
 */
package com.baidu.game.publish.base.payment.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.PaymentHelper;
import com.baidu.game.publish.base.stat.PerformanceTag;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.paycenter.channel.flow.ChannelListPayFlow;
import com.baidu.game.publish.base.paycenter.channel.amount.AmountListener;
import com.baidu.game.publish.base.paycenter.channel.amount.RechargePage;
import com.baidu.game.publish.base.paycenter.channel.amount.UiDispatcher;
import com.baidu.game.publish.base.pay.flow.PayStatus;
import com.baidu.game.publish.base.pay.support.PayResultCodes;
import com.baidu.game.publish.base.pay.support.PayToast;
import com.baidu.game.publish.base.payment.model.PayExtraInfo;
import com.baidu.game.publish.base.payment.model.PayOrderResult;
import com.baidu.game.publish.base.payment.model.PayProductInfo;
import com.baidu.game.publish.base.union.PayStatsReporter;
import com.baidu.game.publish.base.utils.ToastUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.AppStateUtils;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付
 *
 */

public class AliPayController extends ChannelListPayFlow {
    /**
     * Recreated on every pay call; every later step reads its context or activity, so none of
     * these methods can run before pay.
     */
    private RechargePage payView;

    ////////////////////////////////////////////////////////////////////////////////
    //AliPay Controller implement.

    @Override
    protected void pay() {
        this.payView = new RechargePage(this.host);
        // AliKuai is the default channel. payByAgreement and performFastPay later replace
        // this.channel with AliFast, and performKuaiPay only calls the SDK while the key is still
        // AliKuai.
        channel = findChannel("AliKuai");
        if (payInfo.isPriced()) {
            Logger.debug(AliPayController.class.getSimpleName(), "fix pay");
            payFixed();
        } else {
            Logger.debug(AliPayController.class.getSimpleName(), "nofix pay");
            payNewFlow();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //AliPay Controller logic functions.

    private void payNewFlow() {
        showPayMoneySelector();
    }

    private void showPayMoneySelector() {
        Logger.debug(AliPayController.class.getSimpleName(), "showPayMoneySelectView .");
        // Each pick sets both the total and the channel amount to the same cents and starts route
        // selection at once; picking 500 charges 500 cents on both fields.
        payView.setListener(new AmountListener() {
            @Override
            public void onAmountChanged(long amount) {
                payInfo.setTotalPriceCent(amount);
                payInfo.setChannelPayCent(amount);
                Logger.debug(AliPayController.class.getSimpleName(), "onPayMoney ." + amount);
                chooseAliPayFlow();
            }
        });
        // Presets and bounds always come from the AliKuai option, even if the AliFast route is
        // chosen afterwards.
        payView.setAmountOptions(channel.getAmounts(), channel.getMinAmount(),
                channel.getMaxAmount());
        payView.setRechargeInfo(payInfo);
        payView.setTitle(channelManager.getName());
        // The page is pushed onto the host; onAgreementConfirmed later calls showPrevious to leave
        // it for unpriced orders.
        host.showNext(payView, null);
    }

    private void payFixed() {
        // For priced orders the amount comes from applyAmount instead of the picker, then the same
        // route selection runs.
        applyAmount();
        chooseAliPayFlow();
    }

    private void chooseAliPayFlow() {
        // Both conditions are required: if the AliFast option is missing or the Alipay app is not
        // installed, the flow falls back to the quick SDK route.
        ChannelOption<?> aliFastChannel = findChannel("AliFast");
        if (aliFastChannel != null && AppStateUtils.isAppInstalled(payView.getContext(),
                "com.eg.android.AlipayGphone")) {
            payByFastPay();
        } else {
            payByQuickPay();
        }
    }

    /**
     * Code 0 with a result body opens the Alipay app. Codes that isNotAbortCode accepts end the
     * flow as failed with the server message. Any other code shows a network error and reports tag
     * 212 with a false state.
     */
    private void onAgreementResult(int resultCode, String msg, PayOrderResult result) {
        Logger.debug("PlatformPay", "performAgreement .. onCallback resultCode:" + resultCode);
        payView.hideLoadingStatus();
        if (resultCode == 0 && result != null) {
            launchAlipayApp(result);
        } else if (PayResultCodes.isNotAbortCode(resultCode)) {
            startStatus(PayStatus.fail, msg, result == null ? "" : result.getCashOrderSerial());
        } else {
            PayToast.showNetworkError(this.payView.getContext());
            TagReporter.reportNow(this.payView.getContext(),
                    PerformanceTag.create(212).withState(false));
        }
    }


    /**
     * Repeats the install check. Without the app the payment fails with a localized message, and
     * no receiver is registered.
     */
    private void launchAlipayApp(PayOrderResult result) {
        if (!AppStateUtils.isAppInstalled(payView.getContext(), "com.eg.android.AlipayGphone")) {
            startStatus(PayStatus.fail,
                    ResourceUtils.getStringByName(payView.getContext(), "bdp_paycenter_alifast_confirm_not_installed"),
                    result == null ? "" : result.getCashOrderSerial());
            return;
        }
        StringBuilder url = new StringBuilder();
        try {
            // The server's jump info is URL-encoded as UTF-8 and becomes the url query value of an
            // alipays scheme link that targets a fixed appId.
            url.append("alipays://platformapi/startapp?appId=20000067&url=").append(URLEncoder.encode(result.getJumpInfo(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // setPackage limits the intent to the Alipay package, so only that app can resolve the
        // link.
        AliPayController.this.payView.getActivity().startActivity(new Intent().setPackage("com" +
                ".eg.android.AlipayGphone").setData(Uri.parse(url.toString())));
        // The outcome of the app payment comes back later as a broadcast, not through a server
        // callback, so the receiver is registered after the launch.
        registerAliPayReceiver(result);
    }

    /**
     * The receiver is one-shot: it unregisters itself on the first broadcast with this action, so
     * a repeated broadcast does not report status twice.
     */
    private void registerAliPayReceiver(PayOrderResult result) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.bdgame.sdk.ali.action");
        AliPayController.this.host.registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AliPayController.this.host.unregisterBroadcastReceiver(this);
                // RESULT_STATUS must hold a PayStatus. Class.cast throws ClassCastException for
                // any other type and passes null through.
                PayStatus status = PayStatus.class.cast(
                        intent.getSerializableExtra("RESULT_STATUS"));
                String statusMsg = "";
                // Only cancel gets a localized message; every other status is reported with an
                // empty string.
                if (status == PayStatus.cancel) {
                    statusMsg = ResourceUtils.getStringByName(context, "bdp_passport_pay_cancel");
                }
                startStatus(status, statusMsg, result != null ? result.getCashOrderSerial() : "");
            }
        }, filter);
    }

    /**
     * Creates an AliFast order through createPaymentByChannel. Its result goes to
     * onAgreementResult, which opens the Alipay app on success.
     */
    private void payByAgreement() {
        Logger.debug("PlatformPay", "performAgreement .");
        this.channel = findChannel("AliFast");
        payView.showTipsLoading();
        boolean isRequesting = PaymentHelper.createPaymentByChannel(payView.getContext(), channel, this.payParams, this.payInfo, (resultCode, msg, result) -> {
            onAgreementResult(resultCode, msg, result);
        });
        // A false return means the request was never sent and no callback will come, so the
        // loading view is hidden here. Tag 211 is reported only for requests that went out.
        if (!isRequesting) {
            this.payView.hideLoadingStatus();
            PayToast.showRequestFailed(this.payView.getContext());
        } else {
            TagReporter.reportNow(this.payView.getContext(),
                    PerformanceTag.create(211).withState(true));
        }
    }

    /**
     * Uses this.channel as it stands. payByFastPay uses a local variable, so this.channel still
     * holds the AliKuai option when the quick route follows a fast-route query.
     */
    private void payByQuickPay() {
        StatManager.getInstance(payView.getContext()).trackEvent("pay_alipayquick");
        payView.showTipsLoading();
        PayToast.logOrder(AliPayController.class, this.payInfo);
        boolean isRequesting = PaymentHelper.createPaymentWithCoupon(payView.getContext(), this.channel, this.payParams, this.payInfo, (resultCode, msg, result) -> {
            onKuaiPayResult(resultCode, msg, result);
        });
        if (!isRequesting) {
            this.payView.hideLoadingStatus();

            PayToast.showRequestFailed(this.payView.getContext());
        } else {
            TagReporter.reportNow(this.payView.getContext(),
                    PerformanceTag.create(211).withState(true));
        }
    }

    /**
     * Code 0 continues even with a null result; performKuaiPay then records an empty order serial
     * and skips the SDK call.
     */
    private void onKuaiPayResult(int resultCode, String msg, PayExtraInfo result) {
        Logger.debug("PlatformPay", "doAliPay .. onCallback resultCode:" + resultCode);
        this.payView.hideLoadingStatus();
        if (resultCode == 0) {
            performKuaiPay(result);
        } else if (PayResultCodes.isNotAbortCode(resultCode)) {
            startStatus(PayStatus.fail, msg, result == null ? "" : result.getCashOrderSerial());
        } else {
            PayToast.showNetworkError(this.payView.getContext());
            TagReporter.reportNow(this.payView.getContext(),
                    PerformanceTag.create(212).withState(false));
        }
    }

    private void performKuaiPay(PayExtraInfo info) {
        Logger.debug("PlatformPay", "performKuaiPay .");
        // Restores the order for stats under pay_alipayquick before the SDK runs, using an empty
        // serial when info is null.
        PayStatsReporter.getInstance().restoreOrder(this.payView.getContext(), info == null ? "" : info.getCashOrderSerial(), this.payInfo, "pay_alipayquick");
        if ("AliKuai".equals(this.channel.getKey()) && info != null) {
            Logger.debug(AliPayController.class.getSimpleName(), "paychannel id .AliKuai");
            // The server's order parameter goes to the Alipay SDK. Its final status is reported
            // through startStatus with a trailing 0, and the text and refresh events show and hide
            // the page's status overlay.
            AliPaySdkTask.pay(this.payView.getActivity(), info.getParameter(),
                    new UiDispatcher<String>() {
                        @Override
                        public void onResult(PayStatus status, String statusMsg) {
                            AliPayController.this.startStatus(status, statusMsg, info == null ? "" : info.getCashOrderSerial(), 0);
                        }

                        @Override
                        public void onText(String text) {
                            AliPayController.this.payView.loadStatusShow(text);
                        }

                        @Override
                        public void onRefresh() {
                            AliPayController.this.payView.loadStatusHide();
                        }

                    });
            // Called as soon as AliPaySdkTask.pay returns, whatever the SDK outcome turns out to
            // be.
            this.submitOrder();
        }
    }

    /**
     * Fast-route query. createPayment on the AliFast option returns a PayProductInfo, whose status
     * handlePayMode uses to choose the next step. Unlike the other request methods, no tag 211 is
     * reported here.
     */
    private void payByFastPay() {
        this.payView.showTipsLoading();
        PayToast.logOrder(AliPayController.class, this.payInfo);
        ChannelOption channel = findChannel("AliFast");
        boolean isRequesting = PaymentHelper.createPayment(this.payView.getContext(), channel, this.payParams, this.payInfo, (resultCode, msg, productInfo) -> {
            onFastQueryResult(resultCode, msg, productInfo);
        });
        if (!isRequesting) {
            this.payView.hideLoadingStatus();
            PayToast.showRequestFailed(this.payView.getContext());
        }
    }

    /**
     * Unlike the other callbacks, the abort branch here shows a network error without reporting
     * tag 212.
     */
    private void onFastQueryResult(int resultCode, String msg, PayProductInfo productInfo) {
        Logger.debug(AliPayController.class.getSimpleName(), "fastQuery .. onCallback resultCode:" + resultCode);
        this.payView.hideLoadingStatus();
        if (resultCode == 0) {
            handlePayMode(productInfo);
        } else if (PayResultCodes.isNotAbortCode(resultCode)) {
            startStatus(PayStatus.fail, msg, (productInfo == null || productInfo.getExtraInfo() == null) ? "" : productInfo.getExtraInfo().getCashOrderSerial());
        } else {
            PayToast.showNetworkError(this.payView.getContext());
        }
    }

    /**
     * Status 0 leaves the flow as it is. Status 1 asks the user to confirm a fast payment. Status
     * 2 offers the agreement prompt to a logged-in user who has a cp uid and closes the activity
     * otherwise. Any other value does nothing.
     */
    protected void handlePayMode(PayProductInfo pointInfo) {
        final Context ctx = this.payView.getContext();
        switch (pointInfo.getStatus()) {
            case 0: // mode 0 needs no action here
                return;
            case 1:
                // In this dialog the positive button, labelled bdp_no, goes to the quick route.
                // The negative button, labelled bdp_yes, runs performFastPay with the queried
                // product info.
                final ConfirmDialog alertDialog = new ConfirmDialog(this.payView.getActivity());
                alertDialog.setMessage(ResourceUtils.getStringByName(ctx,
                        "bdp_paycenter_alifast_confirm_pay_content")).setPositiveButton(ResourceUtils.getStringByName(ctx,
                        "bdp_no"), v -> onQuickPayDeclined(alertDialog, v), ConfirmDialog.ButtonStyle.notSuggestion)
                        .setNegativeButton(ResourceUtils.getStringByName(ctx, "bdp_yes"), v -> onFastPayConfirmed(alertDialog, pointInfo, v));
                alertDialog.show();
                return;
            case 2:
                // Abandon times are stored per cp uid. Without a logged-in user who has one there
                // is nothing to look up, so the activity is finished instead.
                LoginUser user = AccountManager.getInstance().getLoginUser();
                if (user != null && !TextUtils.isEmpty(user.getCpUid())) {
                    final String userid = user.getCpUid();
                    long lastAbandon = BdpPrefs.getAliFastPayAbandonDate(ctx, userid);
                    // declined within the last 60 days: skip the agreement prompt
                    if (System.currentTimeMillis() - lastAbandon < 60 * 24 * 60 * 60 * 1000L) {
                        payByQuickPay();
                        return;
                    }
                    // The open_no button stores the current time as the abandon date and then
                    // takes the quick route, which starts the 60-day skip. The open_yes button
                    // goes to payByAgreement.
                    final ConfirmDialog d = new ConfirmDialog(this.payView.getActivity());
                    d.setMessage(ResourceUtils.getStringByName(ctx,
                            "bdp_paycenter_alifast_confirm_open_content")).setPositiveButton(ResourceUtils.getStringByName(ctx,
                            "bdp_paycenter_alifast_confirm_open_no"), v -> onQuickPayAgreed(d, ctx, userid, v), ConfirmDialog.ButtonStyle.notSuggestion)
                            .setNegativeButton(ResourceUtils.getStringByName(ctx,
                                    "bdp_paycenter_alifast_confirm_open_yes"), v -> onAgreementConfirmed(d, v));
                    d.show();
                    return;
                } else {
                    this.payView.finishActivityFromController();
                    return;
                }
            default:
        }
    }

    private void onQuickPayDeclined(ConfirmDialog d, View v) {
        d.dismiss();
        payByQuickPay();
    }

    private void onFastPayConfirmed(ConfirmDialog d, PayProductInfo pointInfo, View v) {
        d.dismiss();
        performFastPay(pointInfo);
    }

    /**
     * Only this path writes the abandon date; declining in the status-1 dialog does not.
     */
    private void onQuickPayAgreed(ConfirmDialog d, Context ctx, String userid, View v) {
        d.dismiss();
        BdpPrefs.setAliFastPayAbandonDate(ctx, userid, System.currentTimeMillis());
        payByQuickPay();
    }

    /**
     * For unpriced orders, showPrevious runs right after the agreement request is sent, not after
     * its result arrives.
     */
    private void onAgreementConfirmed(ConfirmDialog d, View v) {
        d.dismiss();
        payByAgreement();
        if (!this.payInfo.isPriced()) {
            this.payView.showPrevious(null);
        }
    }

    private void performFastPay(PayProductInfo info) {
        Logger.debug("PlatformPay", "performFastPay .");
        StatManager.getInstance(this.payView.getContext()).trackEvent("pay_alipayfast");
        // Switching this.channel to AliFast means later code in this flow sees the fast channel
        // option.
        this.channel = findChannel("AliFast");
        boolean isRequesting = false;
        this.payView.showTipsLoading();
        isRequesting = PaymentHelper.createPaymentByChannel(this.payView.getContext(), channel, this.payParams, this.payInfo, (resultCode, msg, result) -> {
            onFastPayResult(resultCode, msg, result);
        });
        if (!isRequesting) {
            this.payView.hideLoadingStatus();
            PayToast.showRequestFailed(this.payView.getContext());
        } else {
            TagReporter.reportNow(this.payView.getContext(), PerformanceTag.create(211).withState(true));
        }
    }

    /**
     * Stats are restored under pay_alipayfast before the result code is checked, so failed calls
     * are recorded too. Order status 0 reports success with a trailing 1, status 1 continues in
     * the Alipay app, and any other status fails and shows the server message as a toast.
     */
    private void onFastPayResult(int resultCode, String msg, PayOrderResult result) {
        Logger.debug("PlatformPay", "performFastPay .. onCallback resultCode:" + resultCode);
        PayStatsReporter.getInstance().restoreOrder(this.payView.getContext(), result == null ? "" : result.getCashOrderSerial(), this.payInfo, "pay_alipayfast");
        this.payView.hideLoadingStatus();
        if (resultCode == 0 && result != null) {
            switch (result.getStatus()) {
                case 0:
                    startStatus(PayStatus.success, msg, result.getCashOrderSerial(), 1);
                    return;
                case 1:
                    launchAlipayApp(result);
                    return;

                default:
                    startStatus(PayStatus.fail, msg, result.getCashOrderSerial());
                    ToastUtils.showMessage(payView.getContext(), msg);
                    return;
            }
        } else if (PayResultCodes.isNotAbortCode(resultCode)) {
            startStatus(PayStatus.fail, msg, result == null ? "" : result.getCashOrderSerial());
        } else {
            PayToast.showNetworkError(this.payView.getContext());
            TagReporter.reportNow(this.payView.getContext(), PerformanceTag.create(212).withState(false));
        }
    }
}
