/*
 * Builds the order request for action 0x183 and turns its JSON reply into a PayOrderResult. create
 * sets encrypt type 4 and the action on a new instance. buildJson adds the host app's package name
 * to the base body. A nonzero result code returns true without touching result, a missing Status
 * stores an absent-field error and returns false, and otherwise Status, CashOrderSerial and
 * JumpInfo go into result.second.
 */
package com.baidu.game.publish.base.payment.channel;

import android.content.Context;

import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.pay.request.BaseOrderRequest;
import com.baidu.game.publish.base.payment.model.PayOrderResult;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusRequest extends BaseOrderRequest<PayOrderResult> {

    protected OrderStatusRequest(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        super(context, channelOption, payRequest);
    }

    public static OrderStatusRequest create(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        OrderStatusRequest orderStatusRequest = new OrderStatusRequest(context, channelOption, payRequest);
        orderStatusRequest.setEncryptType(4);
        orderStatusRequest.setAction((short) 0x183);
        return orderStatusRequest;
    }

    @Override
    protected JSONObject buildJson(CommonParams cParams) throws JSONException {
        JSONObject params = super.buildJson(cParams);
        // SdkPackageName is taken from the request's context, so it names the app this code runs
        // in.
        params.put("SdkPackageName", getContext().getPackageName());
        return params;
    }

    @Override
    protected boolean handleResponse(CommonParams cParams, int resultCode, Pair<String, PayOrderResult> result,
                                  JSONObject json) {
        if (resultCode != 0) {
            return true;
        }

        Number status = JsonUtils.getNumber(json, "Status");
        if (status == null) {
            result.first = getAbsentError("Status");
            return false;
        }
        String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
        String jumpInfo = JsonUtils.getString(json, "JumpInfo");

        PayOrderResult orderResult = new PayOrderResult();
        // Only Status is checked. CashOrderSerial and JumpInfo are stored exactly as JsonUtils
        // returns them, with no presence check.
        orderResult.setStatus(status.intValue());
        orderResult.setCashOrderSerial(cashOrderSerial);
        orderResult.setJumpInfo(jumpInfo);

        result.second = orderResult;
        return true;

    }
}
