/*
 * Queries one order's status by its cash order serial. create sets encryption type 4, action
 * 0x185, the access token and the order id, and buildJson sends them. handleResponse turns a
 * successful reply into a PayQueryResult.
 */
package com.baidu.game.publish.base.pay.request;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.payment.model.PayQueryResult;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单状态查询: Status 0 待支付, 1 已支付, 其它失败
 */
public class OrderQueryRequest extends BaseRequest<PayQueryResult> {

    private String accessToken;
    private String orderId;

    private OrderQueryRequest(Context context) {
        super(context, Constant.BDPLATFORM_PAY_URL, CommonParams.getInstance());
    }

    public static OrderQueryRequest create(Context context, String accessToken, String orderId) {
        OrderQueryRequest request = new OrderQueryRequest(context);
        request.setEncryptType(4);
        request.setAction((short) 0x185);
        request.accessToken = accessToken;
        request.orderId = orderId;
        return request;
    }

    @Override
    protected JSONObject buildJson(CommonParams protocolContext) throws JSONException {
        JSONObject params = new JSONObject();
        // A null token is sent as an empty string, whereas a null orderId would leave
        // CashOrderSerial out, since put with null removes the key.
        params.put("AccessToken", accessToken == null ? "" : accessToken);
        params.put("CashOrderSerial", orderId);
        return params;
    }

    @Override
    protected boolean handleResponse(CommonParams ctx, int resultCode, Pair<String, PayQueryResult> result,
                                     JSONObject json) {
        // An error code returns true without a result, leaving the error to the caller.
        if (resultCode != 0) {
            return true;
        }
        Number status = JsonUtils.getNumber(json, "Status");
        if (status == null) {
            result.first = getAbsentError("Status");
            return false;
        }
        PayQueryResult queryResult = new PayQueryResult();
        // Status is accepted as any number and truncated, so 1.0 becomes 1.
        queryResult.setResultCode(status.intValue());
        queryResult.setMessage(JsonUtils.getString(json, "StatusDesc"));
        // The order id is taken from the request, not from the reply.
        queryResult.setOrderId(orderId);
        result.second = queryResult;
        return true;
    }
}
