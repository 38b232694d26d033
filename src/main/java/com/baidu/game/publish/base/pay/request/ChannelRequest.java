/*
 * Fetches the pay channel configuration: build sets encryption type 4 and action 0x150, the body
 * holds only an empty AccessToken, and handleResponse returns the whole reply object.
 */
package com.baidu.game.publish.base.pay.request;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付渠道列表, 应答整体交给 ChannelConfigParser
 */
public class ChannelRequest extends BaseRequest<JSONObject> {

    /**
     * Private, so build is the only way to get an instance.
     */
    private ChannelRequest(Context context) {
        super(context, Constant.BDPLATFORM_PAY_URL, CommonParams.getInstance());
    }

    public static ChannelRequest build(Context context) {
        ChannelRequest request = new ChannelRequest(context);
        request.setEncryptType(4);
        request.setAction((short) 0x150);
        return request;
    }

    @Override
    protected JSONObject buildJson(CommonParams protocolContext) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("AccessToken", "");
        return params;
    }

    @Override
    protected boolean handleResponse(CommonParams ctx, int resultCode, Pair<String, JSONObject> result,
                                     JSONObject json) {
        // The reply is stored whatever the result code, so on an error the caller receives the
        // error reply itself.
        result.second = json;
        return true;
    }
}
