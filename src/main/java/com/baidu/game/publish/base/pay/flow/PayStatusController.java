/*
 * Drives the end of a payment by polling the server for the order's real state, then showing a
 * result dialog and setting the Activity's callback result. startPolling first records a pending
 * result, then starts PollHandler. PollHandler queries PaymentHelper with the order id and
 * re-queries on a doubling delay until it gets a final answer or the time budget runs out.
 * PollHandler's finishWith hands the outcome to showResult. showResult reconciles it with the
 * status the controller was created with, reports statistics and purchase results, and shows
 * PayResultDialog. The loading dialog is shared: start shows it and finishWith dismisses it.
 */
package com.baidu.game.publish.base.pay.flow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.account.login.PaymentHelper;
import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.paycenter.channel.flow.PayFlow;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.payment.model.PayQueryResult;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.payment.widget.PayResultDialog;
import com.baidu.game.publish.base.union.ResultDispatcher;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.viewcontroller.ViewControllerManager;
import com.baidu.game.publish.base.widget.LoadingDialog;

public class PayStatusController {
    private ViewControllerManager payView;
    /**
     * Status the flow reported before polling. When it is fail, cancel or notSupport, it overrides
     * any polled result except success.
     */
    public PayStatus status;
    private PayRequest orderInfo;
    /**
     * Polling budget in milliseconds, capped at 180 seconds: a timeout of 300 gives 180000 and 45
     * gives 45000. startPolling may replace it with 3000.
     */
    private long timeoutMs;
    private String submitMessage;
    private PaymentChannel payParams;
    private PollHandler poller;
    private LoadingDialog loadingDialog;

    /**
     * Read only for AliPay statistics, where 1 selects the fast event names and 0 the quick ones.
     * The constructor without payType leaves it at 0.
     */
    private int payType;

    public PayStatusController(PayFlow payFlow, ViewControllerManager view, PayStatus payStatus,
                               PayRequest payRequest, PaymentChannel channel,
                               int timeout, String submitMsg, String orderId, int payType) {
        this.payView = view;
        this.status = payStatus;
        this.orderInfo = payRequest;
        this.timeoutMs = (timeout > 180 ? 180 : timeout) * 1000;
        this.submitMessage = submitMsg;
        this.payParams = channel;
        this.poller = new PollHandler(this, orderId);
        this.loadingDialog = new LoadingDialog(view.getActivity());
        this.payType = payType;
    }

    public PayStatusController(PayFlow payFlow, ViewControllerManager view, PayStatus payStatus,
                               PayRequest payRequest, PaymentChannel channel,
                               int timeout, String submitMsg, String orderId) {
        this.payView = view;
        this.status = payStatus;
        this.orderInfo = payRequest;
        this.timeoutMs = (timeout > 180 ? 180 : timeout) * 1000;
        this.submitMessage = submitMsg;
        this.payParams = channel;
        this.poller = new PollHandler(this, orderId);
        this.loadingDialog = new LoadingDialog(view.getActivity());
    }

    /**
     * Tracks the generic success event, then one event per channel id, and passes the matching
     * stat id to reportPurchase with success true. An unknown channel, or AliPay with a payType
     * other than 0 or 1, still reports, with an empty stat id. A null channel reports nothing.
     */
    private void reportPaySuccess() {
        if (payParams == null) {
            return;
        }
        //上报支付成功
        StatManager.getInstance(payView.getActivity()).trackEvent("pay_success");
        String statId = "";
        if ("AliPay".equals(payParams.getChannelId())) {
            if (this.payType == 1) {
                StatManager.getInstance(payView.getActivity()).trackEvent("pay_alipayfast_success");
                statId = "pay_alipayfast";
            } else if (this.payType == 0) {
                StatManager.getInstance(payView.getActivity()).trackEvent("pay_alipayquick_success");
                statId = "pay_alipayquick";
            }
        } else if ("WeixinWallet".equals(payParams.getChannelId())) {
            StatManager.getInstance(payView.getActivity()).trackEvent("pay_wechat_success");
            statId = "pay_wechat";
        } else if ("BaiduBeanPay".equals(payParams.getChannelId())) {
            StatManager.getInstance(payView.getActivity()).trackEvent("pay_baidu_coin_success");
            statId = "pay_baidu_coin";
        } else if ("VoucherPay".equals(payParams.getChannelId())) {
            StatManager.getInstance(payView.getActivity()).trackEvent("pay_voucher_success");
            statId = "pay_voucher";
        }
        ResultDispatcher.getInstance().reportPurchase(payView.getActivity(), orderInfo, statId, true);
    }

    /**
     * Records -3003 as the Activity result before polling, using submitMessage or the default
     * submit text, so a pending result is set before any final one; showResult later overwrites
     * it. The local orderInfo is the Parcelable from the Intent's order extra, not the PayRequest
     * field.
     */
    private void notifyPending() {
        PayOrderInfo orderInfo = payView.getActivity().getIntent().getParcelableExtra(
                "order");
        String msg = submitMessage;
        if (TextUtils.isEmpty(msg)) {
            msg = payView.getActivity().getString(ResourceUtils.getStringId(payView.getActivity(),
                    "bdp_passport_pay_submit"));
        }
        payView.setActivityCallbackResult(-3003, msg, orderInfo);
    }

    /**
     * Example: created with status cancel and timeout 60, the budget becomes 3000 ms and
     * lastStatus becomes cancel, so a poll that keeps answering pending ends with cancel and
     * submitMessage. With status success and timeout 60, the full 60000 ms is used and lastStatus
     * stays null, so running out of time ends as submit.
     */
    public void startPolling() {
        //如果超时时间置0或者非成功流程，则仅仅提示一下，然后开始轮询一次，轮询一次可以获取到真实的状态
        if (timeoutMs == 0 || status == PayStatus.fail
                || status == PayStatus.cancel
                || status == PayStatus.notSupport) {
            notifyPending();
            timeoutMs = 3000;
            poller.lastStatus = status;
            poller.start();
        } else {
            notifyPending();
            poller.start();
        }
    }

    /**
     * 轮询handler
     */
    private static class PollHandler extends Handler {
        /**
         * Delay before the next query. start resets it to 2000, and each pending answer doubles it
         * after it is used.
         */
        private long retryIntervalMs = 2 * 1000;
        private String requestToken;
        private PayStatusController owner;
        /**
         * Set only on startPolling's short path. When non-null, it is the outcome used when time
         * runs out.
         */
        public PayStatus lastStatus;
        private long startTime;
        public PollHandler(PayStatusController owner, String requestToken) {
            this.owner = owner;
            this.requestToken = requestToken;
        }

        /**
         * The Handler is bound to the Looper of the thread that built the controller, and message
         * 0 is sent with no delay so the first query runs at once on that thread.
         */
        public void start() {
            //显示loading对话框
            owner.loadingDialog
                    .showLoading(ResourceUtils.getStringId(owner.payView.getActivity(),
                            "bdp_dialog_loading_pay_result"));
            //初始值为2秒
            retryIntervalMs = 2 * 1000;
            startTime = SystemClock.elapsedRealtime();
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each query gets its own wrapped callback, which is registered through
            // addDiscardCallback once queryPayment accepts it. A false return from queryPayment
            // ends the poll as submit without waiting.
            CancellableCallback<PayQueryResult> cb = CancellableCallback
                    .wrap(new com.baidu.game.publish.base.Callback<PayQueryResult>() {
                        @Override
                        public void onResult(int resultCode, String message, PayQueryResult data) {
                            onPayResult(resultCode, message, data);
                        }
                    });
            if (!PaymentHelper.queryPayment(owner.payView.getActivity(), requestToken, cb)) {
                finishWith(PayStatus.submit, null, null);
            } else {
                owner.payView.addDiscardCallback(cb);
            }
        }

        private void onPayResult(int resultCode, String message, PayQueryResult data) {
            // A server code of 0 (pending) schedules another query while time remains, 1 is
            // success with the order id, and any other code is fail. A non-zero resultCode or null
            // data ends the poll as submit.
            if (resultCode == 0 && data != null) {
                int payStatus = data.getResultCode();
                if (payStatus == 0) {
                    //pending
                    //判断是否还要继续轮询
                    long restTimeMs = owner.timeoutMs
                            - (SystemClock.elapsedRealtime() - startTime);
                    Logger.log(PollHandler.class.getSimpleName(),
                            "remainingTime:" + restTimeMs);
                    if (restTimeMs <= 0) {
                        if (lastStatus != null) {
                            //取上一次的信息
                            finishWith(lastStatus, owner.submitMessage,
                                    null);
                        } else {
                            finishWith(PayStatus.submit, null,
                                    data.getOrderId());
                        }
                        return;
                    }
                    // Trace with a 10000 ms budget and instant replies: the queries at 0, 2000 and
                    // 6000 ms wait 2000, 4000, then 4000 ms. The last wait is capped by the
                    // remaining time instead of 8000. The query near 10000 ms finds no time left
                    // and finishes.
                    long delay = retryIntervalMs > restTimeMs ? restTimeMs
                            : retryIntervalMs;
                    sendEmptyMessageDelayed(0, delay);
                    retryIntervalMs *= 2;
                } else if (payStatus == 1) {
                    //支付成功
                    finishWith(PayStatus.success, data.getMessage(),
                            data.getOrderId());
                } else {
                    //支付失败
                    finishWith(PayStatus.fail, data.getMessage(), null);
                }
            } else {
                finishWith(PayStatus.submit, null, null);
            }
        }

        /**
         * The loading dialog is dismissed only after the result dialog has been shown.
         */
        private void finishWith(PayStatus status, String message, String orderId) {
            owner.showResult(status, message, orderId);
            owner.loadingDialog.dismissLoading();
        }

    }

    /**
     * Reconciles the polled outcome with the initial status, then maps it to a result code: fail,
     * cancel and notSupport give -3002, success keeps 0, and submit gives -3003. When the initial
     * status is a failure kind, a polled success is shown as success with a fixed completion text.
     * Every other polled outcome is then replaced by the initial status and submitMessage; for
     * example, initial cancel plus a polled fail shows cancel.
     */
    private void showResult(PayStatus showStatus, String message, String orderId) {
        Context context = payView.getActivity();
        int code = 0;
        Spannable content = null;
        //如果支付失败或者取消支付,则显示失败状态
        if (status == PayStatus.fail || status == PayStatus.cancel
                || status == PayStatus.notSupport) {
            if (showStatus == PayStatus.success) {
                message = "支付已完成";
            } else {
                showStatus = status;
                message = submitMessage;
            }
        }

        switch (showStatus) {
            case fail:
            case cancel:
            case notSupport:
                code = -3002;
                if (TextUtils.isEmpty(message)) {
                    message = payView.getActivity().getString(ResourceUtils.getStringId(
                            payView.getActivity(), "bdp_passport_pay_fail"));
                }
                content = new SpannableString(message);
                //通知支付失败结果
                ResultDispatcher.getInstance().reportPurchase(payView.getActivity(), orderInfo, "", false);
                reportVerify(showStatus.name());
                break;
            case success:
                reportPaySuccess();
                if (TextUtils.isEmpty(message)) {
                    message = payView.getActivity().getString(ResourceUtils.getStringId(
                            payView.getActivity(), "bdp_passport_pay"));
                }
                //判断是否存在商品名称，有则同时显示
                String productName = orderInfo.getProductName();
                if (!TextUtils.isEmpty(productName)) {
                    String tip = payView.getActivity().getString(ResourceUtils.getStringId(
                            payView.getActivity(), "bdp_paycenter_pay_result_notify_success_tip"),
                            productName) + ", " + message;
                    int index = tip.indexOf(productName);
                    content = new SpannableString(tip);
                    if (index != -1) {
                        content.setSpan(new ForegroundColorSpan(context
                                        .getResources().getColor(
                                        ResourceUtils.getColorId(context, "bdp_orange"))),
                                index, index + productName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    content = new SpannableString(message);
                }

                break;
            default:
                code = -3003;
                if (TextUtils.isEmpty(message)) {
                    message = payView.getActivity().getString(ResourceUtils.getStringId(
                            payView.getActivity(), "bdp_passport_pay_submit"));
                }
                content = new SpannableString(message);
                break;
        }
        // Clicking in the dialog finishes all views. The callback result carries the plain
        // message, not the tip shown for success, together with the Intent's order extra rather
        // than the PayRequest.
        PayResultDialog dialog = new PayResultDialog(payView.getActivity(),
                showStatus, content, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payView.finishAll();
            }
        });
        dialog.show();
        PayOrderInfo orderInfo = payView.getActivity().getIntent()
                .getParcelableExtra("order");
        //设置返回结果
        payView.setActivityCallbackResult(code, message, orderInfo);
    }

    /**
     * Sends event 102 at once, using the same stat id mapping as reportPaySuccess, the status
     * name, submitMessage and the cooperator order serial. Nothing is sent when the channel is
     * null.
     */
    private void reportVerify(String status) {
        PaymentChannel params = this.payParams;
        if (params == null) {
            return;
        }
        String statId = "";
        if ("AliPay".equals(params.getChannelId())) {
            if (this.payType == 1) {
                statId = "pay_alipayfast";
            } else if (this.payType == 0) {
                statId = "pay_alipayquick";
            }
        } else if ("WeixinWallet".equals(params.getChannelId())) {
            statId = "pay_wechat";
        } else if ("BaiduBeanPay".equals(params.getChannelId())) {
            statId = "pay_baidu_coin";
        } else if ("VoucherPay".equals(params.getChannelId())) {
            statId = "pay_voucher";
        }
        EventTag eventTag = EventTag.create(102).setErrorInfo(
                "pay_verify", statId,
                status, submitMessage, orderInfo.getCooperatorOrderSerial());
        TagReporter.reportNow(payView.getActivity(), eventTag);
    }
}
