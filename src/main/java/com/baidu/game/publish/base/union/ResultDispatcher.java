/*
 * Forwards account and payment outcomes to the BDUnionSDK reporter, taking result code 0 as
 * success. The user ID comes from LoginUser.getCpUid when the passed object is a LoginUser.
 * Otherwise it is an empty string, including for null, since instanceof is false for null. The
 * shared instance comes from getInstance, created once by its holder class.
 */
package com.baidu.game.publish.base.union;

import android.app.Application;
import android.content.Context;

import com.baidu.bdunion.BDUnionSDK;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.payment.model.PayRequest;
import com.baidu.game.publish.base.stat.StatManager;

public class ResultDispatcher {
    public static ResultDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    public void reportRegisterAndLogin(Object o, int resultCode) {
        if (o instanceof LoginUser) {
            // Each outcome is reported twice, once as a registration event and once as a login
            // event, with the same success flag.
            BDUnionSDK.getReporter().onRegister("register_username_suc", resultCode == 0, ((LoginUser) o).getCpUid());
            BDUnionSDK.getReporter().onLogin("login_username", resultCode == 0, ((LoginUser) o).getCpUid());
        } else {
            BDUnionSDK.getReporter().onRegister("register_username_suc", resultCode == 0, "");
            BDUnionSDK.getReporter().onLogin("login_username", resultCode == 0, "");
        }
    }

    public void initSdk(Application app) {
        BDUnionSDK.getInstance().init(app);
    }

    public void reportLogin(Object o, int resultCode) {
        if (o instanceof LoginUser) {
            BDUnionSDK.getReporter().onLogin("login_username", resultCode == 0, ((LoginUser) o).getCpUid());
        } else {
            BDUnionSDK.getReporter().onLogin("login_username", resultCode == 0, "");
        }
    }

    public void reportPhoneVerify(Context context, Object o, int resultCode) {
        if (o instanceof LoginUser) {
            LoginUser user = (LoginUser) o;
            // Registrations also record a StatManager event, tracked whatever the result code;
            // other verified users are reported as logins.
            if (user.isRegister()) {
                StatManager.getInstance(context).trackEvent("register_phone_verify_suc");
                BDUnionSDK.getReporter().onRegister("register_phone_verify_suc", resultCode == 0, user.getCpUid());
            } else {
                BDUnionSDK.getReporter().onLogin("login_phone_verify", resultCode == 0, user.getCpUid());
            }
        } else {
            BDUnionSDK.getReporter().onLogin("login_phone_verify", resultCode == 0, "");
        }
    }

    public void reportPurchase(Context context, PayRequest payRequest, String cashNo, boolean success) {
        // A null request reports nothing and leaves any pending order stored.
        if (payRequest != null) {
            // The total is cast to int, so 2147483648 cents becomes -2147483648. The cash number
            // goes where PayStatsReporter passes the pay channel. Clearing the stored entry
            // afterwards leaves checkPendingOrder nothing to report.
            BDUnionSDK.getReporter().onPurchase(payRequest.remark, payRequest.getProductName(), payRequest.getCooperatorOrderSerial(), payRequest.payMode, cashNo, "￥", (int)payRequest.getTotalPriceCent(), success);
            PayStatsReporter.getInstance().clearCashOrder(context);
        }
    }

    private static class InstanceHolder {
        static ResultDispatcher instance = new ResultDispatcher();
    }

}
