/*
 * Holds a request back until the start event. onStart runs on the main thread, creates a fresh
 * HttpExecutor and dispatches the request with the listener. Errors dispatched before that reach
 * the listener with a null result. cancel() stops that executor and drops it.
 */
package com.baidu.game.publish.base.async;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.HttpExecutor;

public class TaskCallback<T> extends MainThreadCallback {

    private BaseRequest<T> request;
    private Callback<T> listener;

    private HttpExecutor executor;


    public TaskCallback(Context context, BaseRequest<T> request, Callback<T> listener) {
        super(context);
        this.request = request;
        this.listener = listener;
    }

    /**
     * Success sends nothing to the listener, which hears only from the dispatched request or from
     * onError.
     */
    @Override
    protected final void onSuccess(Context context) {
    }

    @Override
    protected final void onError(Context context, int code, String message) {
        if (listener != null) {
            listener.onResult(code, message, null);
        }
    }

    @Override
    public final void cancel() {
        if (executor != null) {
            executor.cancel();
            executor = null;
        }
    }

    @Override
    protected final void onStart(Context context) {
        executor = HttpExecutor.createInstance();
        executor.dispatch(request, listener);
    }
}
