// Stand-in for WeChat pay (outside billing): the OpenSDK's IWXAPI together with the WeChat app that
// answers a PayReq, in one small class; the answer goes to the handler given with the request. No
// WeChat app is here: a pay request is answered on the main thread with errCode -2 (the user
// cancelled, unpaid) unless a test's own call to setNextErrCode sets another answer (0 paid, -1 error)
// for the next request.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class IWXAPI {

    public interface IWXAPIEventHandler {
        void onResp(int errCode);
    }

    private static volatile int nextErrCode = -2;

    public static void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI();
    }

    public boolean sendReq(PayReq req, final IWXAPIEventHandler handler) {
        if (req == null || req.prepayId == null) {
            return false;
        }
        final int errCode = nextErrCode;
        nextErrCode = -2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(errCode);
            }
        });
        return true;
    }
}
