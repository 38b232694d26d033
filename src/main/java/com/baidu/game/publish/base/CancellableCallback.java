/*
 * Wraps a Callback so that its results can be switched off: after cancel(), onResult() drops every
 * result. While active, any exception thrown by the delegate is printed rather than passed on.
 */
package com.baidu.game.publish.base;

public class CancellableCallback<T> implements Callback<T> {
    private Callback<T> delegate;
    private boolean cancelled = false;

    private CancellableCallback(Callback<T> delegate) {
        this.delegate = delegate;
    }

    public static <T> CancellableCallback<T> wrap(Callback<T> delegate) {
        return new CancellableCallback<T>(delegate);
    }

    /**
     * Returns the wrapper itself, so it can be handed straight to code that expects a Callback.
     */
    public Callback<T> cancel() {
        cancelled = true;
        return this;
    }

    @Override
    public void onResult(int resultCode, String resultDesc, T data) {
        if (!cancelled && delegate != null) {
            try {
                delegate.onResult(resultCode, resultDesc, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
