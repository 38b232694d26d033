/*
 * Runs a Callable on the shared HttpExecutor thread pool and reports its value to the Callback
 * from that pool thread, not from the main thread.
 */
package com.baidu.game.publish.base.async;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.channel.HttpExecutor;

import java.util.concurrent.Callable;

public class CallableTask<T> {

    private Callable<T> callable;
    private Callback<T> callback;


    public CallableTask(Callable<T> callable, Callback<T> callback) {
        this.callable = callable;
        this.callback = callback;
    }

    private void runTask() {
        try {
            T t = callable.call();
            if (callback != null) {
                // A null result is marked by the Integer.MIN_VALUE code, not by the value alone.
                if (t == null) {
                    callback.onResult(Integer.MIN_VALUE, null, null);
                } else {
                    callback.onResult(0, "ok", t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void execute() {
        HttpExecutor.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }
}
