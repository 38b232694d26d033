/*
 * Order request for the wallet channel. create fixes encryption type 4 and action 0x186, and
 * BaseOrderRequest builds the body. handleResponse turns a successful reply into a WalletPayResult
 * holding the cash order serial and a PayReq copied field by field from the reply.
 */
package com.baidu.game.publish.base.pay.channel.wallet;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.pay.request.BaseOrderRequest;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * 微信下单: 应答带 CashOrderSerial 和微信支付参数
 */
public class WalletOrderRequest extends BaseOrderRequest<WalletPayResult> {

    /**
     * Private, so create is the only way to get an instance with its encryption type and action
     * set.
     */
    private WalletOrderRequest(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        super(context, channelOption, payRequest);
    }

    public static WalletOrderRequest create(Context context, ChannelOption<?> channelOption, PayRequest payRequest) {
        WalletOrderRequest orderRequest = new WalletOrderRequest(context, channelOption, payRequest);
        orderRequest.setEncryptType(4);
        orderRequest.setAction((short) 0x186);
        return orderRequest;
    }

    @Override
    protected boolean handleResponse(CommonParams cParams, int resultCode, Pair<String, WalletPayResult> result,
                                     JSONObject json) {
        // A non-zero result code returns true without setting result.second, leaving the error to
        // the caller.
        if (resultCode != 0) {
            return true;
        }
        String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
        // A successful code without CashOrderSerial still counts as failure: result.first gets the
        // absent-field error and false is returned.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            result.first = getAbsentError("CashOrderSerial");
            return false;
        }
        // The other fields are copied without checks, so a missing one is whatever
        // JsonUtils.getString returns for it.
        PayReq req = new PayReq();
        req.appId = JsonUtils.getString(json, "AppId");
        req.partnerId = JsonUtils.getString(json, "PartnerId");
        req.prepayId = JsonUtils.getString(json, "PrepayId");
        req.nonceStr = JsonUtils.getString(json, "NonceStr");
        req.timeStamp = JsonUtils.getString(json, "TimeStamp");
        req.packageValue = JsonUtils.getString(json, "Package");
        req.sign = JsonUtils.getString(json, "Sign");

        WalletPayResult walletPayResult = new WalletPayResult();
        walletPayResult.setCashOrderSerial(cashOrderSerial);
        walletPayResult.setPayReq(req);
        result.second = walletPayResult;
        return true;
    }
}
