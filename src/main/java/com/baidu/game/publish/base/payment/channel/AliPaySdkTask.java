/*
 * Runs one Alipay SDK payment away from the UI thread and delivers its outcome through a
 * UiDispatcher. pay checks the order string, then a new instance posts a paying text, runs
 * PayTask.payV2 in the background, and sends the result map to a Handler. That Handler is bound to
 * the looper of the thread that created the instance. The handler hides the status text, maps the
 * SDK resultStatus to a PayStatus, and dispatches it with a message.
 */
package com.baidu.game.publish.base.payment.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.baidu.game.publish.base.paycenter.channel.amount.UiDispatcher;
import com.baidu.game.publish.base.pay.flow.PayStatus;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.AgreementUtils;

import java.util.Map;

public class AliPaySdkTask {
    private Activity activity;
    private UiDispatcher<String> callback;
    /**
     * Created in the constructor with Looper.myLooper(), so it binds to the thread that calls pay.
     * That thread must have a looper, or the Handler cannot be built.
     */
    private PayResultHandler handler;
    private String orderInfo;

    private AliPaySdkTask(Activity activity, String orderInfo, UiDispatcher<String> callback) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callback = callback;
        this.handler = new PayResultHandler(this);
    }

    /**
     * An empty or null order string fails at once with the bdp_null_orderinfo message and never
     * reaches the SDK; with a null callback nothing is reported.
     */
    public static synchronized void pay(Activity activity, String orderInfo, UiDispatcher<String> callback) {
        if (TextUtils.isEmpty(orderInfo)) {
            if (callback != null) {
                callback.dispatchResult(PayStatus.fail,
                        activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_null_orderinfo")));
            }
        } else {
            AliPaySdkTask aliPaySdkTask = new AliPaySdkTask(activity, orderInfo, callback);
            aliPaySdkTask.runPayAsync();
        }
    }

    private void runPayAsync() {
        if (TextUtils.isEmpty(this.orderInfo)) {
            this.callback.dispatchResult(PayStatus.fail,
                    activity.getResources().getString(ResourceUtils.getStringId(activity, "bdp_null_orderinfo")));
            return;
        }
        // With no callback there is nowhere to report a result, so the SDK is not started at all.
        if (callback == null) {
            return;
        }
        // Shows the paying text through the dispatcher's text event, which AliPayController routes
        // to the page's status overlay.
        this.callback.dispatchText(this.activity.getResources().getString(ResourceUtils.getStringId(this.activity,
                "bdp_payment_process_paying")));
        AgreementUtils.runInBackground(() -> {
            payWithSdk();
        });
    }

    private void payWithSdk() {
        try {
            PayTask alipay = new PayTask(this.activity);
            // payV2 blocks until the SDK returns its result map, which is why this method runs
            // through runInBackground.
            Map<String, String> result = alipay.payV2(this.orderInfo, true);

            Message msg = new Message();
            // what 1 carries the result map. Any exception sends what 5 with no map instead, which
            // the handler reports as fail.
            msg.what = 1;
            msg.obj = result;
            if (this.handler != null) {
                this.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            if (this.handler != null) {
                this.handler.sendEmptyMessage(5);
            }
        }
    }

    static class PayResultHandler extends Handler {
        private final AliPaySdkTask mTask;

        public PayResultHandler(AliPaySdkTask task) {
            super(Looper.myLooper());
            this.mTask = task;
        }

        @Override
        public void handleMessage(Message msg) {
            AliPaySdkTask task = this.mTask;
            try {
                // Hides the paying text first, whatever the outcome.
                task.callback.dispatchRefresh();
                PayResult payResult = new PayResult((Map) msg.obj);
                // For what 1, resultStatus 9000 gives success, 8000 gives submit, 6001 gives
                // cancel with the SDK memo, and anything else gives fail with the memo. For
                // example, a map whose resultStatus is 6001 dispatches cancel with resultMemo as
                // its text.
                switch (msg.what) {
                    case 1:
                        try {
                            Logger.debug("Alipay trade message", payResult.toString());
                            String payResultStatus = payResult.getResultStatus();
                            Logger.info("Alipay trade status", payResultStatus);
                            if (TextUtils.equals(payResultStatus, "9000")) {
                                task.callback.dispatchResult(PayStatus.success,
                                        task.activity.getResources().getString(ResourceUtils.getStringId(task.activity,
                                                "bdp_passport_pay")));
                            } else if (TextUtils.equals(payResultStatus, "8000")) {
                                task.callback.dispatchResult(PayStatus.submit,
                                        task.activity.getResources().getString(ResourceUtils.getStringId(task.activity,
                                                "bdp_passport_pay_submit")));
                            } else if (TextUtils.equals(payResultStatus, "6001")) {
                                // If reading the memo fails, it stays null and the status is still
                                // dispatched.
                                String resultMemo = null;
                                try {
                                    resultMemo = payResult.getResultMemo();
                                } catch (Exception e22) {
                                }
                                task.callback.dispatchResult(PayStatus.cancel,
                                        resultMemo);
                            } else {
                                String resultMemo = null;
                                try {
                                    resultMemo = payResult.getResultMemo();
                                } catch (Exception e22) {
                                }
                                task.callback.dispatchResult(PayStatus.fail,
                                        resultMemo);
                            }
                        } catch (Exception e2) {
                            // An exception while mapping the result is reported as submit, not
                            // fail.
                            e2.printStackTrace();
                            task.callback.dispatchResult(PayStatus.submit,
                                    null);
                        }
                        break;
                    case 5:
                        task.callback.dispatchResult(PayStatus.fail,
                                null);
                        break;
                    default:
                        // Any message type other than 1 or 5 is also treated as submit.
                        task.callback.dispatchResult(PayStatus.submit,
                                null);
                        break;
                }
                super.handleMessage(msg);
            } catch (Exception e22) {
                e22.printStackTrace();
            }
        }
    }
}
