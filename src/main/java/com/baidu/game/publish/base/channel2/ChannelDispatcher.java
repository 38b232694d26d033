/*
 * Gives callers the channel list together with a preselected channel. queryChannels loads channels
 * through ChannelLoader and moves the channel whose ID equals the one launchChannel saved in
 * BdpPrefs into the result's selected slot. It then passes the result to the completion through
 * MainThreadCallback.wrap. A load failure is reported as code Integer.MIN_VALUE with a null
 * result.
 */
package com.baidu.game.publish.base.channel2;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.utils.BdpPrefs;

import java.util.List;

public final class ChannelDispatcher {

    /**
     * Always reports code 0; only the failure branch in queryChannels uses another code.
     */
    private static void deliverResult(Context context, ChannelResult ret,
                                      List<PaymentChannel> paymentChannels, Callback<ChannelResult> callback) {
        ret.setChannels(paymentChannels);
        MainThreadCallback.wrap(callback).onResult(0, null, ret);
    }

    /**
     * 渠道查询接口
     */
    public static void queryChannels(Context context, Callback<ChannelResult> completion) {
        ChannelLoader loader = new ChannelLoader();
        loader.fetchChannels(context, new Callback<List<PaymentChannel>>() {
            @Override
            public void onResult(int code, String reason, List<PaymentChannel> channels) {
                // The loader passes null only when the remote request fails. A parse that found
                // nothing still gives an empty list, producing a result with no selected channel.
                if (channels != null) {
                    ChannelResult ret = new ChannelResult();
                    PaymentChannel target = pickMatchingChannel(context, channels);
                    ret.setSelectedChannel(target);
                    deliverResult(context, ret, channels, completion);
                } else {
                    MainThreadCallback.wrap(completion).onResult(Integer.MIN_VALUE, null, null);
                }
            }
        });
    }

    /**
     * 将所选渠道的ID保存到Prefs中，供之后查询时匹配
     */
    public static void launchChannel(Context context, PaymentChannel paymentChannel) {
        BdpPrefs.setLocalPageConfig(context, paymentChannel.getChannelId());
    }

    /**
     * Returns the first channel whose ID matches the saved ID, ignoring case, and removes it from
     * the list, so the delivered list excludes the selected channel. For example, a saved "alipay"
     * with channels [WeixinWallet, AliPay] gives selected AliPay and list [WeixinWallet]. When
     * nothing is saved or nothing matches, it returns null and leaves the list unchanged.
     */
    private static PaymentChannel pickMatchingChannel(Context context, List<PaymentChannel> channels) {
        PaymentChannel ret = null;
        for (int i = 0; i < channels.size(); ++i) {
            if (isChannelMatching(context, channels.get(i))) {
                ret = channels.get(i);
                channels.remove(i);
                break;
            }
        }
        return ret;
    }

    private static boolean isChannelMatching(Context context, PaymentChannel channel) {
        String channelTag = BdpPrefs.getLocalPageConfig(context);
        if (TextUtils.isEmpty(channelTag)) {
            return false;
        }

        return channelTag.equalsIgnoreCase(channel.getChannelId());
    }
}
