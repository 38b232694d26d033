/*
 * Wraps a Callback so that its result is delivered on the main thread. Calls made on the main
 * thread go straight to the delegate, and calls from any other thread are posted to the main
 * looper. In both paths, an exception from the delegate is printed and logged instead of being
 * thrown back to the caller.
 */
package com.baidu.game.publish.base;

import android.os.Handler;
import android.os.Looper;

import com.baidu.game.publish.base.utils.Logger;

public class MainThreadCallback<T> implements Callback<T> {
    private Callback<T> delegate;

    public MainThreadCallback(Callback<T> callback) {
        this.delegate = callback;
    }

    private void postResult(final int resultCode, final String resultDesc, final T data) {
        // Creates a new main-looper Handler for each posted result; the delegate runs later, after
        // onResult() has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    delegate.onResult(resultCode, resultDesc, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logThrowable("BaiduGameSdkLog", "", e);
                }
            }
        });
    }

    public static <T> MainThreadCallback<T> wrap(Callback<T> callback) {
        return new MainThreadCallback<T>(callback);
    }

    @Override
    public void onResult(int resultCode, String resultDesc, T data) {
        if (delegate == null) {
            return;
        }

        // A thread without a looper also differs from the main looper here, so its results are
        // posted as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            postResult(resultCode, resultDesc, data);
        } else {
            try {
                delegate.onResult(resultCode, resultDesc, data);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logThrowable("BaiduGameSdkLog", "onCallback", e);
            }

        }
    }

}
