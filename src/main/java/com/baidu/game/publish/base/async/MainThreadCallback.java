/*
 * Moves task events from worker threads onto the main thread. Each dispatch method posts a
 * Runnable to a Handler on the main Looper, which then calls the matching onStart, onSuccess,
 * onStop or onError hook with the application context. Posted runnables run in posting order, so a
 * worker that dispatches success and then start sees the hooks called in that order. Subclasses
 * supply the hooks and cancel().
 */
package com.baidu.game.publish.base.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class MainThreadCallback implements Cancelable {

    private Context appContext;
    /**
     * The Handler is bound to the main Looper when the object is built, whatever thread builds it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public MainThreadCallback(Context context) {
        // Every hook receives this application context, never the context passed to the
        // constructor.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Optional hook with an empty default; the other three hooks are abstract.
     */
    protected void onStop(Context context) {

    }

    /**
     * 任务成功
     */
    protected abstract void onSuccess(Context context);


    /**
     * 任务开始
     */
    protected abstract void onStart(Context context);


    /**
     * 任务失败
     */
    protected abstract void onError(Context context, int code, String message);


    final void dispatchSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An exception from a hook is printed and swallowed, so it does not propagate into
                // the main looper.
                try {
                    onSuccess(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void dispatchStop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onStop(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void dispatchStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onStart(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    final void dispatchError(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onError(appContext, code, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
