/*
 * Shows short toasts for payment errors, each chosen by a string resource key, and logs an order's
 * amounts.
 */
package com.baidu.game.publish.base.pay.support;

import android.content.Context;
import android.widget.Toast;

import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 支付的Toast提示
 */
public class PayToast {

    public static void showToast(Context context, String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    public static void showChannelError(Context contex) {
        showToastById(contex, "bdp_paycenter_tips_paychannel_error");
    }

    public static void showRequestFailed(Context context) {
        showToastById(context, "bdp_paycenter_tips_request_fali");
    }

    //断网状态使用的提示
    public static void showNetworkError(Context context) {
        showToastById(context, "bdp_paycenter_tip_payment_network_error");
    }

    public static void showUnorderedError(Context context) {
        showToastById(context,"bdp_paycenter_tips_un_order");
    }

    /**
     * Logs the channel pay cents and total price cents under the caller's simple class name;
     * orderInfo must be non-null.
     */
    public static void logOrder(Class<?> clz, PayRequest orderInfo) {
        Logger.log(clz.getSimpleName(), "requestOrder .. ");
        Logger.log(clz.getSimpleName(), "ChannelPayCent :" + orderInfo.getChannelPayCent());
        Logger.log(clz.getSimpleName(), "TotalPriceCent :" + orderInfo.getTotalPriceCent());
    }

    /**
     * The key is turned into a resource id, and Toast.makeText resolves that id to its text.
     */
    public static void showToastById(Context context, String key) {
        Toast.makeText(context, ResourceUtils.getStringId(context, key), Toast.LENGTH_SHORT).show();
    }

    public static void showAmountError(Context context) {
        showToastById(context, "bdp_paycenter_pay_money_only_number");
    }
}
