/*
 * Keeps at most one pending payment order as a JSON string under the "CashOrderSerial" preference
 * key and reports its outcome to BDUnionSDK. saveCashOrder writes the entry. queryOrderStatus
 * parses it and either clears an entry that has no order number or asks PaymentHelper for the
 * payment status. reportOrderResult then reports the purchase and clears the entry. restoreOrder
 * chains these steps so a pending order is reported before a new one replaces it, while
 * checkPendingOrder reports one with no follow-up. An empty string stands for no pending order.
 */
package com.baidu.game.publish.base.union;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.bdunion.BDUnionSDK;
import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.account.login.PaymentHelper;
import com.baidu.game.publish.base.payment.model.PayQueryResult;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PayStatsReporter {

    /**
     * Overwrites any earlier entry, so a pending order that was not reported first is lost.
     * ProductType takes request.remark and ProductNum takes request.payMode, the keys that
     * queryOrderStatus reads back. On a JSONException nothing is stored.
     */
    private void saveCashOrder(Context context, String cashOrder, PayRequest request, String payChannel) {
        JSONObject object = new JSONObject();
        try {
            object.put("CashOrder", cashOrder);
            object.put("PayChannel", payChannel);
            object.put("ProductType", request.remark);
            object.put("MerchandiseName", request.getProductName());
            object.put("CooperatorOrderSerial", request.getCooperatorOrderSerial());
            object.put("ProductNum", request.payMode);
            object.put("TotalPriceCent", request.getTotalPriceCent());
            Logger.logInfoTagged("BaiduPublishSDK", "添加order信息：" + object.toString());
            SharedPrefsStore.getInstance(context).setString("CashOrderSerial", object.toString());
        } catch (JSONException e) {
            Logger.logInfoTagged("BaiduPublishSDK", "添加CashOrderSerial异常:" + e.getMessage());
        }
    }

    /**
     * Returns the one instance, created when the holder class is first initialized.
     */
    public static PayStatsReporter getInstance() {
        return OrderManagerHolder.instance;
    }

    public void restoreOrder(final Context context, String cashOrder, PayRequest request, String payChannel) {
        final String cashOrder1 = SharedPrefsStore.getInstance(context).getString("CashOrderSerial");
        Logger.logInfoTagged("BaiduPublishSDK", "查询order信息：" + cashOrder1);
        // When an order is already stored, the new one is saved only inside the callback, after
        // the stored order's query finishes. reportOrderResult clears the store before calling
        // back, so that clear cannot wipe the new entry.
        if (!TextUtils.isEmpty(cashOrder1)) {
            queryOrderStatus(context, cashOrder1, new OrderCallback() {
                @Override
                public void onNoOrder() {
                    saveCashOrder(context, cashOrder, request, payChannel);
                }

                @Override
                public void onOrderReported() {
                    saveCashOrder(context, cashOrder, request, payChannel);
                }
            });
        } else {
            saveCashOrder(context, cashOrder, request, payChannel);
        }
    }

    /**
     * Writes an empty string rather than removing the key; callers treat an empty value as no
     * order through TextUtils.isEmpty.
     */
    public void clearCashOrder(Context context) {
        try {
            SharedPrefsStore.getInstance(context).setString("CashOrderSerial", "");
            Logger.logInfoTagged("BaiduPublishSDK", "clear CashOrderSerial success");
        } catch (Exception e) {
            Logger.logInfoTagged("BaiduPublishSDK", "清除CashOrderSerial:" + e.getMessage());
        }
    }

    public void checkPendingOrder(Context context) {
        String s = SharedPrefsStore.getInstance(context).getString("CashOrderSerial");
        Logger.logInfoTagged("BaiduPublishSDK", "check order：" + s);
        if (!TextUtils.isEmpty(s)) {
            // With no callback, the stored order is reported and cleared, and nothing runs
            // afterwards.
            queryOrderStatus(context, s, null);
        }
    }

    public void queryOrderStatus(final Context context, String s, OrderCallback callback) {
        try {
            String cashOrderNo = "", cooperatorOrderSerial = "";
            int productNum = 0;
            long totalPriceCent = 0L;
            String channel = "", merchandiseName = "", remark = "";
            // Fields are read in order, so a JSONException keeps the defaults for the failing key
            // and every key after it. A missing CashOrder leaves the order number empty.
            try {
                JSONObject object = new JSONObject(s);
                cashOrderNo = object.getString("CashOrder");
                channel = object.getString("PayChannel");
                remark = object.getString("ProductType");
                merchandiseName = object.getString("MerchandiseName");
                cooperatorOrderSerial = object.getString("CooperatorOrderSerial");
                productNum = object.getInt("ProductNum");
                totalPriceCent = object.getLong("TotalPriceCent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An entry without an order number is cleared and counted as no order, so it is never
            // queried.
            if (TextUtils.isEmpty(cashOrderNo)) {
                clearCashOrder(context);
                if (callback != null) {
                    callback.onNoOrder();
                }
                return;
            }
            reportOrderResult(context, cashOrderNo, totalPriceCent, productNum, cooperatorOrderSerial, merchandiseName, remark, channel, callback);
        } catch (Exception e) {
            Logger.logInfoTagged("BaiduPublishSDK", "查询304:" + e.getMessage());
        }
    }

    /**
     * A queried result code of 1 reports success, and anything else (or no result) reports failure. In both cases
     * the store is cleared before onOrderReported. The int cast keeps the low 32 bits, so totals
     * above 2147483647 cents wrap.
     */
    private void reportOrderResult(final Context context, final String cashOrderNo,
                                   final long totalPriceCent, final int productNum,
                                   final String cooperatorOrderSerial, final String merchandiseName,
                                   final String remark, final String channel,
                                   final OrderCallback callback) {
        PaymentHelper.queryPayment(context, cashOrderNo, CancellableCallback.wrap(new Callback<PayQueryResult>() {
            @Override
            public void onResult(int resultCode, String resultDesc, PayQueryResult data) {
                // Both branches send the same stored fields with the yuan sign; only the final
                // success flag differs.
                Logger.logInfoTagged("BaiduPublishSDK", "resultCode：" + resultCode + "\tresultDesc：" + resultDesc + "\tOrderStatusResponse：" + (data == null ? null : data.getResultCode()));
                if (data != null && data.getResultCode() == 1) {
                    BDUnionSDK.getReporter().onPurchase(remark, merchandiseName, cooperatorOrderSerial, productNum, channel, "￥", (int)totalPriceCent, true);
                } else {
                    BDUnionSDK.getReporter().onPurchase(remark, merchandiseName, cooperatorOrderSerial, productNum, channel, "￥", (int)totalPriceCent, false);
                }
                clearCashOrder(context);
                if (callback != null) {
                    callback.onOrderReported();
                }
            }
        }));
    }

    private static class OrderManagerHolder {
        static PayStatsReporter instance = new PayStatsReporter();
    }

}
