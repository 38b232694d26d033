/*
 * Hooks a publishing variant supplies: application setup, a second setup step with a completion
 * callback, an exit dialog, and a pay dialog that reports a PayOrderInfo.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;

public interface PublishFunc {

    void initApplication(Application application);

    void showExitDialog(Activity activity, BDExitListener listener);

    void initAfterBase(Context context, Callback<Void> callback);

    void showPayDialog(Activity activity, Callback<PayOrderInfo> callback);
}
