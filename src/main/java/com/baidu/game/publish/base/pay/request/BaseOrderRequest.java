/*
 * Builds the body shared by order requests sent to the pay endpoint. Channel ids come from the
 * ChannelOption, and the order serial, product name, TotalPriceCent and ratio come from the
 * PayRequest. Subclasses set the encryption type and action and parse the reply.
 */
package com.baidu.game.publish.base.pay.request;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单类请求的公共部分: 订单字段作为请求体
 */
public class BaseOrderRequest<T> extends BaseRequest<T> {

    private ChannelOption<?> channelOption;
    private PayRequest payRequest;
    /**
     * Optional and null unless setCallbackInfo is called; that call must come before the body is
     * built for these fields to be sent.
     */
    private PayCallbackInfo callbackInfo;

    protected BaseOrderRequest(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        super(context, Constant.BDPLATFORM_PAY_URL, CommonParams.getInstance());
        this.channelOption = channelOption;
        this.payRequest = payRequest;
    }

    public void setCallbackInfo(PayCallbackInfo callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    @Override
    protected JSONObject buildJson(CommonParams protocolContext) throws JSONException {
        JSONObject params = new JSONObject();
        // 空的 AccessToken 由 BaseRequest 以登录用户的补上
        params.put("AccessToken", "");
        params.put("PayID", channelOption.getPayId());
        params.put("PayType", channelOption.getPayType());
        params.put("CooperatorOrderSerial", payRequest.getCooperatorOrderSerial());
        params.put("ProductName", payRequest.getProductName());
        params.put("TotalPriceCent", payRequest.getTotalPriceCent());
        params.put("Ratio", payRequest.getRatio());
        // Without callback info, the ExtInfo and CallbackExtra keys are absent rather than empty;
        // a null value from it also leaves its key out, since put with null removes the key.
        if (callbackInfo != null) {
            params.put("ExtInfo", callbackInfo.getExtInfo());
            params.put("CallbackExtra", callbackInfo.getCallbackExtra());
        }
        return params;
    }
}
