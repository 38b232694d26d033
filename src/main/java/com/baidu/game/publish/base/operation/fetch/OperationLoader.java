/*
 * Builds an operation-config request from the current account's access token and the given screen
 * orientation. It then dispatches the request through the HTTP executor, with the caller's
 * callback wrapped by MainThreadCallback, and the parsed OperateInfo arrives through that
 * callback.
 */
package com.baidu.game.publish.base.operation.fetch;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.operation.model.OperateInfo;
import com.baidu.game.publish.base.operation.request.OperateRequest;

/**
 * 运营配置信息Loader
 */
public class OperationLoader {
    public static boolean load(Context context,
            int orientation, final Callback<OperateInfo> callback) {
        OperateRequest operateRequest = OperateRequest.create(context,
                AccountManager.getInstance().getAccessToken(), orientation);
        HttpExecutor.createInstance()
                .dispatch(operateRequest, MainThreadCallback.wrap(callback));
        // Always returns true, because the fetch is only started here; its success or failure is
        // reported through the callback.
        return true;
    }
}
