/*
 * Maps payment channel ids to icon drawable names, and a channel's action type to a promotional
 * mark drawable.
 */
package com.baidu.game.publish.base.pay.channel.list;

import android.content.Context;

import com.baidu.game.publish.base.channel2.PaymentChannel;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付渠道图标工具
 */
public class ChannelIcons {

    private static Map<String, String> iconMap = new HashMap<>();

    static {
        iconMap.put("AliPay", "bdp_paycenter_img_zhifubao");
        iconMap.put("WeixinWallet", "bdp_paycenter_img_weixin");
    }

    /**
     * Returns null for any id other than the two mapped keys.
     */
    public static String getIconName(String channelName) {
        return iconMap.get(channelName);
    }

    /**
     * 获得优惠标记
     */
    public static int getMarkIcon(Context context, PaymentChannel channel) {
        // Action types 99 and 4 share the minus mark, while 1, 2 and 3 each have their own; any
        // other value returns 0, which ChannelView reads as show no mark.
        int action = channel.getActionType();
        if (action == 99 || action == 4) {
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_minus");
        } else if (action == 1) {
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_discount");
        } else if (action == 2) {
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_rebate");
        } else if (action == 3) {
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_recommend");
        }
        return 0;
    }

}
