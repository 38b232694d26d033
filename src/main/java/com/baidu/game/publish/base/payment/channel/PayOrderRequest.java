/*
 * Builds the order request for action 0x184 and parses its reply into a PayProductInfo. create
 * sets encrypt type 4 and the action. A nonzero result code is returned as true with result
 * untouched, and a missing Status stores an absent-field error and returns false. Otherwise Status
 * and JumpInfo are set on the product, and CashOrderSerial and Parameter are wrapped in a
 * PayExtraInfo attached to it.
 */
package com.baidu.game.publish.base.payment.channel;

import android.content.Context;

import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.pay.request.BaseOrderRequest;
import com.baidu.game.publish.base.payment.model.PayExtraInfo;
import com.baidu.game.publish.base.payment.model.PayProductInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

public class PayOrderRequest extends BaseOrderRequest<PayProductInfo> {

    protected PayOrderRequest(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        super(context, channelOption, payRequest);
    }

    public static PayOrderRequest create(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        PayOrderRequest orderRequest = new PayOrderRequest(context, channelOption, payRequest);
        orderRequest.setEncryptType(4);
        orderRequest.setAction((short) 0x184);
        return orderRequest;
    }

    @Override
    protected boolean handleResponse(CommonParams cParams, int resultCode, Pair<String, PayProductInfo> result,
                                  JSONObject json) {
        if (resultCode != 0) {
            return true;
        }

        // Status is the only required field; AliPayController.handlePayMode switches on it.
        Number status = JsonUtils.getNumber(json, "Status");
        if (status == null) {
            result.first = getAbsentError("Status");
            return false;
        }
        String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
        String payParam = JsonUtils.getString(json, "Parameter");
        String jumpInfo = JsonUtils.getString(json, "JumpInfo");

        // The serial and parameter live in the nested extra info, and callers read them through
        // getExtraInfo, which must be null-checked when productInfo itself may be null.
        PayExtraInfo extraInfo = new PayExtraInfo();
        extraInfo.setCashOrderSerial(cashOrderSerial);
        extraInfo.setParameter(payParam);

        PayProductInfo orderResult = new PayProductInfo();
        orderResult.setStatus(status.intValue());
        orderResult.setJumpInfo(jumpInfo);
        orderResult.setExtraInfo(extraInfo);

        result.second = orderResult;
        return true;

    }
}
