/*
 * Sends POST requests described by BaseRequest objects over HttpURLConnection, and reports each
 * outcome through the request's own error state and its listener. dispatch is the UI-thread entry
 * point. It either hands the request straight to submitRequest, or, for encrypt type 4 with no
 * session, first runs the passport loop (requestWithRetry) and the guest config check
 * (checkRequest) on the ThreadPools executor. execute does the blocking work on a pooled thread,
 * and sendRequest repeats its network steps without the thread guard, the onPreRequest call or the
 * cancellation checks. Both executors are static and shared, while each instance has its own
 * cancelled flag.
 */
package com.baidu.game.publish.base.channel;

import android.content.Context;
import android.os.Looper;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.async.Cancelable;
import com.baidu.game.publish.base.passport.GuestConfigRequest;
import com.baidu.game.publish.base.passport.PassportRequest;
import com.baidu.game.publish.base.rsa.ThreadPools;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NetworkUtils;
import com.baidu.game.publish.base.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor implements Cancelable {

    /**
     * Cached pool that runs every submitRequest job; it creates threads on demand, so concurrent
     * requests do not queue behind one another.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Second executor, used here by dispatch for the blocking passport and guest config checks
     * that must finish before the real request is submitted.
     */
    private static ExecutorService executor = ThreadPools.newExecutor();
    /**
     * Raw no-op callback for callers that must pass a listener but ignore the result.
     */
    public static Callback DEFAULT_LISTENER = new Callback<Object>() {
        @Override
        public void onResult(int code, String msg, Object result) {
        }
    };

    /**
     * Set by cancel() and read only at two checkpoints in execute: before the body is written and
     * after the response is read. A request past the second checkpoint still completes.
     */
    private boolean cancelled = false;

    /**
     * Instances come only from createInstance, so each caller gets a separate cancelled flag.
     */
    private HttpExecutor() {
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static HttpExecutor createInstance() {
        return new HttpExecutor();
    }

    /**
     * The listener is wrapped with MainThreadCallback.wrap and execute then runs on a threadPool
     * thread, which meets execute's off-main-thread rule. If the submission itself throws, the
     * error is only printed and the listener is never called.
     */
    private <T> void submitRequest(final BaseRequest<T> request, final Callback<T> listener) {
        final Callback<T> wrappedListener = MainThreadCallback.wrap(listener);
        try {
            threadPool.submit(new Runnable() {

                @Override
                public void run() {
                    execute(request, wrappedListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking request cycle: onPreRequest, network check, body encoding, headers, write, status
     * check, full read, then receiveResponse. Each failure sets an error on the request and
     * notifies the listener; a cancellation goes through cancelRequest instead.
     */
    public <T> void execute(final BaseRequest<T> request, final Callback<T> listener) {
        // Refuses the main looper because everything below blocks on network I/O.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }
        request.onPreRequest(listener);

        HttpURLConnection connection = null;
        Logger.debug("REQUEST URL: " + request.getPath() + "  REQUEST ACT: "
                + (int) request.getAction() + " START");
        // When offline, no connection is opened and the request fails with code -1.
        if (!NetworkUtils.isNetworkAvailable(request.getContext())) {
            Logger.error("REQUEST ACT: " + (int) request.getAction() + " Network Not Avaliable");
            request.setError(-1,
                    request.formatMessage("Net not connected.",
                            new Object[]{}));
            request.notifyListener(listener);
            return;
        }
        try {
            connection = NetworkUtils.openConnection(request.getContext(),
                    new URL(request.getPath()));
            connection.setRequestMethod("POST");
            byte[] params = request.buildRequest();

            // A null body means encoding failed. It uses Integer.MIN_VALUE, the same code
            // notifyError uses, while network and HTTP failures use -1.
            if (null == params) {
                request.setError(Integer.MIN_VALUE, request.formatMessage("encode error"));
                request.notifyListener(listener);
                return;

            }
            // Headers must be set before getOutputStream, since HttpURLConnection connects when
            // output starts and rejects request properties after that.
            request.addHeaders(connection);

            // First checkpoint: a cancel seen here stops the request before any bytes are sent.
            if (cancelled) {
                request.cancelRequest(listener);
                return;
            }

            OutputStream output = new BufferedOutputStream(connection.getOutputStream());
            output.write(params);
            output.flush();
            output.close();

            // Reading the response code makes the connection send the buffered body and wait for
            // the reply.
            int statusCode = connection.getResponseCode();
            // Only 2xx counts as success. For example, 204 goes on to read an empty body, while
            // 304 or 500 is reported as "http 304" or "http 500".
            if (statusCode < 200 || statusCode >= 300) {
                Logger.error("REQUEST ACT: " + (int) request.getAction() + " HTTP ERR: "
                        + statusCode);
                request.setError(-1,
                        request.formatMessage("http %d", new Object[]{statusCode}));
                request.notifyListener(listener);
                return;
            }
            // The whole body is gathered in memory in 512-byte chunks until read returns -1.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            InputStream stream = connection.getInputStream();
            for (int length; (length = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, length);
            }

            byte[] datas = bytes.toByteArray();
            bytes.flush();
            bytes.close();

            // Second checkpoint: a cancel seen here drops a response that has already arrived,
            // without calling receiveResponse.
            if (cancelled) {
                request.cancelRequest(listener);
                return;
            }

            request.receiveResponse(datas);

            // When autoDeliver is true, this method does not notify the listener after success and
            // leaves delivery to the request.
            if (!request.autoDeliver) {
                request.notifyListener(listener);
            }
        } catch (IOException ex) {
            // Every IOException, timeouts included, becomes the generic "connect error" with code
            // -1. Any other exception goes to notifyError with its message.
            Logger.debug(HttpExecutor.class.getSimpleName(), ex.toString());
            onConnectError(request, listener);
            ex.printStackTrace();
            if (ex instanceof SocketTimeoutException) {

            }
        } catch (Exception e) {
            Logger.debug(HttpExecutor.class.getSimpleName(), e.toString());
            notifyError(request, listener, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, and tolerates a connection that was
            // never opened.
            disconnect(connection);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    private <T> void onConnectError(BaseRequest<T> request, Callback<T> listener) {
        request.setError(-1,
                request.formatMessage("connect error", new Object[]{}));
        request.notifyListener(listener);
    }

    /**
     * Same network steps as execute, but with no thread guard, no onPreRequest call and no cancel
     * checks. A non-2xx status only sets the error without notifying, and success never notifies
     * here.
     */
    public <T> void sendRequest(BaseRequest<T> request, Callback<T> listener) {
        HttpURLConnection connection = null;
        Logger.debug("REQUEST URL: " + request.getPath() + "  REQUEST ACT: "
                + (int) request.getAction() + " START");
        if (!NetworkUtils.isNetworkAvailable(request.getContext())) {
            Logger.error("REQUEST ACT: " + (int) request.getAction() + " Network Not Avaliable");
            request.setError(-1,
                    request.formatMessage("Net not connected.",
                            new Object[]{}));
            request.notifyListener(listener);
            return;
        }
        try {
            connection = NetworkUtils.openConnection(request.getContext(),
                    new URL(request.getPath()));
            connection.setRequestMethod("POST");
            byte[] params = request.buildRequest();

            if (null == params) {
                request.setError(Integer.MIN_VALUE, request.formatMessage("encode error"));
                request.notifyListener(listener);
                return;

            }

            request.addHeaders(connection);

            OutputStream output = new BufferedOutputStream(connection.getOutputStream());
            output.write(params);
            output.flush();
            output.close();

            int statusCode = connection.getResponseCode();
            if (statusCode < 200 || statusCode >= 300) {
                Logger.error("REQUEST ACT: " + (int) request.getAction() + " HTTP ERR: "
                        + statusCode);
                request.setError(-1,
                        request.formatMessage("http %d", new Object[]{statusCode}));
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            InputStream stream = connection.getInputStream();
            for (int length; (length = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, length);
            }

            byte[] datas = bytes.toByteArray();
            bytes.flush();
            bytes.close();

            request.receiveResponse(datas);

        } catch (IOException ex) {
            Logger.debug(HttpExecutor.class.getSimpleName(), ex.toString());
            onConnectError(request, listener);
            ex.printStackTrace();
            if (ex instanceof SocketTimeoutException) {

            }
        } catch (Exception e) {
            Logger.debug(HttpExecutor.class.getSimpleName(), e.toString());
            notifyError(request, listener, e.getMessage());
            e.printStackTrace();
        } finally {
            disconnect(connection);
        }
    }

    /**
     * Must be called on the UI thread. Mode 4 with no session yet first runs the passport and
     * guest-config checks on the background executor; all other requests are submitted directly.
     */
    public <T> void dispatch(final BaseRequest<T> request, final Callback<T> listener) {
        // Mirror of execute's guard: this method must be called on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }
        boolean wifiOnly = CommonParams.getInstance().isSessionAbsent();
        // Example: encrypt type 4 with a session already present, or any other type, goes straight
        // to submitRequest. Type 4 with no session runs the check chain first.
        boolean submit = request.getEncryptType() == 4 && wifiOnly;
        if (submit) {
            getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    checkMethod();
                }

                private void checkMethod() {
                    // The session is checked again here because it may have been made since
                    // dispatch.
                    if (CommonParams.getInstance().isSessionAbsent()) {
                        // 仅wifi的逻辑
                        if (requestWithRetry(request.getContext(), listener)) {
                            // The request is submitted only if both checks pass. Failures are
                            // reported through the unwrapped listener on the executor thread, and
                            // checkRequest is skipped once requestWithRetry fails, so the checks
                            // produce at most one failure result.
                            if (checkRequest(request.getContext(), listener)) {
                                submitRequest(request, listener);
                            }
                        }
                    } else {
                        // 不限定wifi
                        submitRequest(request, listener);
                    }
                }
            });
        } else {
            submitRequest(request, listener);
        }
    }

    /**
     * connection is null when the network check fails or openConnection throws.
     */
    private void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Unexpected failures all share the code Integer.MIN_VALUE, and the exception message is used
     * as the error text.
     */
    private <T> void notifyError(BaseRequest<T> request, Callback<T> listener, String msg) {
        request.setError(Integer.MIN_VALUE, msg);
        request.notifyListener(listener);
    }

    /**
     * Returns false without calling the listener when no app key is set. Otherwise it runs
     * PassportRequest attempts, passing the previous attempt's redirect flag into the next one,
     * and returns true on the first result code 0.
     */
    public static <T> boolean requestWithRetry(Context context, Callback<T> listener) {
        final CommonParams param = CommonParams.getInstance();
        if (StringUtils.isNullOrEmpty(param.getAppKey())) {
            return false;
        }

        boolean initialized = true;
        int retryCount = 0;
        boolean redirected = false;
        while (initialized && retryCount <= 3) {
            HttpExecutor executor = getInstance();
            PassportRequest currentRequest = PassportRequest.create(context, redirected);
            // The outcome is read back from the request's fields rather than from a callback. This
            // needs a non-main thread, since execute refuses the main looper.
            executor.execute(currentRequest, null);
            redirected = currentRequest.isRedirected();

            int code = currentRequest.getResultCode();
            // A failure whose request reports not initialized ends at once. Initialized failures
            // retry: retryCount goes 1, 2, 3, and the fourth failure makes it 4 > 3, so at most
            // four attempts run before the listener gets the last code and message.
            if (code != 0) {
                initialized = currentRequest.isInitialized();
                if (initialized && ++retryCount > 3) {
                    listener.onResult(code, currentRequest.getMessage(), null);
                    return false;
                } else if (!initialized) {
                    listener.onResult(code, currentRequest.getMessage(), null);
                    return false;
                }
            } else {
                break;
            }
        }
        return true;
    }

    /**
     * Runs a GuestConfigRequest on a fresh instance and passes only when its result code is 0;
     * otherwise the code and message go to the listener.
     */
    public static <T> boolean checkRequest(Context context, Callback<T> listener) {
        HttpExecutor executor = getInstance();
        BaseRequest req = GuestConfigRequest.create(context);
        executor.execute(req, null);
        executor.execute(req, null);
        // The same request object is executed twice, and only the result of the second run is
        // read.
        int code = req.getResultCode();
        if (code == 0) {
            return true;
        }
        listener.onResult(code, req.getMessage(), null);
        return false;
    }

    /**
     * Synchronized, yet it returns a new instance on every call, so no instance is shared between
     * callers.
     */
    private static synchronized HttpExecutor getInstance() {
        HttpExecutor httpExecutor = createInstance();
        return httpExecutor;
    }
}
