package com.baidu.game.publish.base.async;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.passport.GuestConfigRequest;
import com.baidu.game.publish.base.passport.PassportRequest;

/**
 * 自动登录执行过程, 需要单独启动一个异步线程。
 */
public class AccountFlowTask implements Cancelable {

    private Context context;
    private HttpExecutor executor;
    private MainThreadCallback callback;
    private boolean cancelled = false;

    public AccountFlowTask(Context context, MainThreadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Synchronized so the worker thread sees the flag set by cancel() from another thread.
     */
    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Fetches guest and SDK config after login. Returns true only when the request succeeds and
     * the task was not cancelled; on error it reports through dispatchError.
     */
    private boolean sendRequest() {
        HttpExecutor executor = createExecutor();

        BaseRequest request = GuestConfigRequest.create(context);
        executor.execute(request, null);

        // Checked after the blocking execute so a task cancelled meanwhile reports nothing.
        if (isCancelled()) {
            return false;
        }

        int code = request.getResultCode();
        if (code == 0) {
            return true;
        }

        notifyFailure(code, request.getMessage());

        return false;
    }

    /**
     * Stores the executor under the lock so cancel() can abort whichever request is in flight.
     */
    private synchronized HttpExecutor createExecutor() {
        executor = HttpExecutor.createInstance();
        return executor;
    }

    /**
     * Sets the flag first, then aborts the current request and cancels the callback; the worker
     * checks the flag after each request returns.
     */
    @Override
    public synchronized void cancel() {
        cancelled = true;
        if (executor != null) {
            executor.cancel();
        }
        if (callback != null) {
            callback.cancel();
        }
    }

    private void notifyFinish() {
        callback.dispatchStart();
    }

    private void notifyAuthed() {
        callback.dispatchSuccess();
    }

    private void notifyGuest() {
        callback.dispatchStop();
    }


    /**
     * Returns false without a request or callback when there is no app key, so start() then
     * dispatches nothing. Otherwise it retries while the request reports itself initialized,
     * giving up after four failed attempts (retryTimes > 3).
     */
    private boolean retryLogin() {
        if (TextUtils.isEmpty(CommonParams.getInstance().getAppKey())) {
            return false;
        }

        boolean loop = true;
        boolean redirect = false;
        int retryTimes = 0;
        while (loop) {
            HttpExecutor executor = createExecutor();

            PassportRequest request = PassportRequest.create(context, redirect);
            executor.execute(request, null);

            if (isCancelled()) {
                return false;
            }

            // The redirect flag from this attempt is passed to the next PassportRequest.
            redirect = request.isRedirected();

            int code = request.getResultCode();
            if (code == 0) {
                break;
            }

            // An uninitialized request is not retried; the failure is reported at once.
            loop = request.isInitialized();
            if (!loop) {
                notifyFailure(code, request.getMessage());
                return false;
            }

            retryTimes++;
            if (retryTimes > 3) {
                notifyFailure(code, request.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Without a session the work runs on the background executor. A failed step has already
     * dispatched an error, so the start callback follows only full success. Otherwise the task
     * reports stop and start on the main thread without any request.
     */
    public void start() {
        if (CommonParams.getInstance().isSessionAbsent()) {
            HttpExecutor.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    // Read again on the worker because a session may have been made since submission.
                    if (CommonParams.getInstance().isSessionAbsent()) {
                        if (retryLogin()) {
                            if (sendRequest()) {
                                notifyAuthed();
                                notifyFinish();
                            }
                        }
                    } else {
                        notifyFinish();
                    }
                }
            });
        } else {
            notifyGuest();
            notifyFinish();
        }
    }

    private void notifyFailure(int code, String message) {
        callback.dispatchError(code, message);
    }
}
