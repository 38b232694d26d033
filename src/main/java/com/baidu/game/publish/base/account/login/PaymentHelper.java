/*
 * Static entry points that create and query payment orders for the logged-in user. Each payment
 * method first asks AccountManager for a login user and returns false without sending anything
 * when there is none. Otherwise it builds a request and dispatches it on a new HttpExecutor with
 * the callback wrapped by MainThreadCallback.wrap. It then returns true, leaving the outcome to
 * the callback. The four order-creating methods differ only in the request factory and the result
 * type, and each attaches the PayCallbackInfo before dispatch.
 */
package com.baidu.game.publish.base.account.login;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.channel2.ChannelOption;
import com.baidu.game.publish.base.payment.channel.OrderStatusRequest;
import com.baidu.game.publish.base.payment.channel.PayOrderRequest;
import com.baidu.game.publish.base.payment.channel.PayParameterRequest;
import com.baidu.game.publish.base.pay.channel.wallet.WalletOrderRequest;
import com.baidu.game.publish.base.pay.channel.wallet.WalletPayResult;
import com.baidu.game.publish.base.pay.request.BaseOrderRequest;
import com.baidu.game.publish.base.pay.request.OrderQueryRequest;
import com.baidu.game.publish.base.payment.model.PayCallbackInfo;
import com.baidu.game.publish.base.payment.model.PayExtraInfo;
import com.baidu.game.publish.base.payment.model.PayOrderResult;
import com.baidu.game.publish.base.payment.model.PayProductInfo;
import com.baidu.game.publish.base.payment.model.PayQueryResult;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.payment.model.PayUser;

public class PaymentHelper {
    /**
     * Returns null when nobody is logged in; otherwise converts the current LoginUser with
     * PayUser.fromLoginUser.
     */
    public static PayUser getPayUser(Context context) {
        LoginUser loginUser = AccountManager.getInstance().getLoginUser();
        if(loginUser == null) {
            return null;
        }
        return PayUser.fromLoginUser(loginUser);
    }

    public static boolean createPayment(Context context, ChannelOption<?> channel, PayCallbackInfo callback, PayRequest request, Callback<PayProductInfo> callable) {
        if(AccountManager.getInstance().getLoginUser() == null) {
            return false;
        }
        BaseOrderRequest req = PayOrderRequest.create(context, channel, request);
        // The PayCallbackInfo is attached after create and before dispatch, so it travels with the
        // order request.
        req.setCallbackInfo(callback);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(req, MainThreadCallback.wrap(callable));
        return true;
    }

    /**
     * Same flow as createPayment, but with a PayParameterRequest whose result arrives as
     * PayExtraInfo.
     */
    public static boolean createPaymentWithCoupon(Context context, ChannelOption<?> channel, PayCallbackInfo callback, PayRequest request, Callback<PayExtraInfo> callable) {
        if(AccountManager.getInstance().getLoginUser() == null) {
            return false;
        }
        BaseOrderRequest req = PayParameterRequest.create(context, channel, request);
        req.setCallbackInfo(callback);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(req, MainThreadCallback.wrap(callable));
        return true;

    }

    /**
     * Wallet variant: a WalletOrderRequest whose result arrives as WalletPayResult.
     */
    public static boolean createPaymentByWallet(Context context, ChannelOption<?> channel, PayCallbackInfo callback, PayRequest request, Callback<WalletPayResult> callable) {
        if(AccountManager.getInstance().getLoginUser() == null) {
            return false;
        }
        BaseOrderRequest req = WalletOrderRequest.create(context, channel, request);
        req.setCallbackInfo(callback);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(req, MainThreadCallback.wrap(callable));
        return true;
    }

    /**
     * Queries one order by id. The login check gates the call, and the access token read at call
     * time goes into OrderQueryRequest with no callback info attached.
     */
    public static boolean queryPayment(Context context, String orderId, Callback<PayQueryResult> callable) {
        if(AccountManager.getInstance().getLoginUser() == null) {
            return false;
        }
        OrderQueryRequest req = OrderQueryRequest.create(context, AccountManager.getInstance().getAccessToken(), orderId);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(req, MainThreadCallback.wrap(callable));
        return true;
    }

    /**
     * Uses OrderStatusRequest for the order and reports a PayOrderResult to the callback.
     */
    public static boolean createPaymentByChannel(Context context, ChannelOption<?> channel, PayCallbackInfo callback, PayRequest request, Callback<PayOrderResult> callable) {
        if(AccountManager.getInstance().getLoginUser() == null) {
            return false;
        }
        BaseOrderRequest req = OrderStatusRequest.create(context, channel, request);
        req.setCallbackInfo(callback);
        HttpExecutor httpExecutor = HttpExecutor.createInstance();
        httpExecutor.dispatch(req, MainThreadCallback.wrap(callable));
        return true;
    }
}
