/*
 * Builds the request for action 0x160 and parses its reply into a PayExtraInfo. create sets the
 * action and encrypt type 4. Unlike the order requests, both CashOrderSerial and Parameter are
 * required: if either is empty or missing, an absent-field error goes into result.first and the
 * method returns false.
 */
package com.baidu.game.publish.base.payment.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.pay.request.BaseOrderRequest;
import com.baidu.game.publish.base.payment.model.PayExtraInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 支付参数获取
 *
 */

public class PayParameterRequest extends BaseOrderRequest<PayExtraInfo> {

    private PayParameterRequest(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        super(context, channelOption, payRequest);
    }

    public static PayParameterRequest create(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        PayParameterRequest orderRequest = new PayParameterRequest(context, channelOption, payRequest);
        orderRequest.setAction((short) 0x160);
        orderRequest.setEncryptType(4);
        return orderRequest;
    }

    @Override
    protected boolean handleResponse(CommonParams commonParams, int resultCode, Pair<String, PayExtraInfo> result,
                                  JSONObject json) {
        // A nonzero result code returns true with result left untouched.
        if (resultCode != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
        // The serial is checked before the parameter, so a reply missing both reports only
        // CashOrderSerial as absent.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            result.first = getAbsentError("CashOrderSerial");
            return false;
        }
        String payParam = JsonUtils.getString(json, "Parameter");
        if (TextUtils.isEmpty(payParam)) {
            result.first = getAbsentError("Parameter");
            return false;
        }
        PayExtraInfo extraInfo = new PayExtraInfo();
        extraInfo.setCashOrderSerial(cashOrderSerial);
        extraInfo.setParameter(payParam);

        result.second = extraInfo;
        return true;
    }

}
