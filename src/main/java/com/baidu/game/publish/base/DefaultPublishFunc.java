/*
 * PublishFunc that does no work: three of its methods only log that they have no implementation,
 * and showPayDialog() does nothing. None of them calls the callback or listener passed in.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.Logger;

public class DefaultPublishFunc implements PublishFunc {
    @Override
    public void showPayDialog(Activity activity, Callback<PayOrderInfo> callback) {

    }

    @Override
    public void initApplication(Application application) {
        Logger.logWithTag("DefaultPublishFunc", "initApplication no impl");
    }

    @Override
    public void initAfterBase(Context context, Callback<Void> callback) {
        Logger.logWithTag("DefaultPublishFunc", "initAfterBase no impl");
    }

    @Override
    public void showExitDialog(Activity activity, BDExitListener listener) {
        Logger.logWithTag("DefaultPublishFunc", "showExitDialog no impl");
    }


}
