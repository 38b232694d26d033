/*
 * Abstract base for account requests built on MainThreadCallback, with the stop and success hooks
 * left empty and cancel fixed as final.
 */
package com.baidu.game.publish.base.account.login;

import android.content.Context;

import com.baidu.game.publish.base.async.MainThreadCallback;

public abstract class AccountRequest extends MainThreadCallback {

    public AccountRequest(Context context) {
        super(context);
    }

    @Override
    protected void onStop(Context context) {}

    @Override
    protected void onSuccess(Context context) {}

    @Override
    public final void cancel() {
        //不做任何处理, 子类不能重写cancel方法.
    }
}
