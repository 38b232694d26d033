/*
 * Holds the application context and watches two sessions, so that when one reports itself invalid
 * the other is reset. init() stores the context first, then initializes the two helpers.
 * startSessionWatch() builds a SessionWatcher over one session from each helper and registers
 * both. stopSessionWatch() unregisters them and switches off the passport listener. Invalidation
 * reports move to the main thread, are throttled to one per 3 seconds, and end in a close
 * broadcast, a cleared privacy flag and a message to the listener set by setPassportResponse().
 */
package com.baidu.game.publish.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private Context appContext;
    private SessionWatcher sessionWatcher;
    private PassportInvalidListener passportListener;

    private static class SessionManagerHolder {
        static SessionManager INSTANCE = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SessionManagerHolder.INSTANCE;
    }

    public void setContext(Context context) {
        this.appContext = context;
    }

    public Context getContext() {
        return appContext;
    }

    SessionFailureListener getPassportListener() {
        return passportListener;
    }

    public void startSessionWatch() {
        sessionWatcher = new SessionWatcher(this);
        sessionWatcher.registerAll(true);
    }

    private SessionManager() {
    }

    public static void init(Application application) {

        // Set before the helpers start, so getContext() already returns the application context
        // for any code that runs afterwards.
        SessionManager.getInstance().setContext(application.getApplicationContext());

        OPHelper.initApplication(application);

        BDPlatformFacade.initSdk(application);
    }

    public void setPassportResponse(IResponse<Void> passportResponse) {
        // The watcher reads this listener only when a reset runs, so setting it after
        // startSessionWatch() still takes effect.
        this.passportListener = new PassportInvalidListener(passportResponse);
    }

    public void stopSessionWatch() {
        if (passportListener != null) {
            // Reset tasks read the listener field when they run, so after this they find none; the
            // listener is also switched off in its own right.
            passportListener.deactivate();
        }
        passportListener = null;

        if (sessionWatcher != null) {
            sessionWatcher.registerAll(false);
        }

        sessionWatcher = null;
    }

    public void notifyPassport(String passport) {
    }

    private static class SessionWatcher implements SessionFailureListener {
        private List<Session> sessions = new ArrayList<Session>(2);
        private long lastResetTime;
        private Handler handler;
        private SessionManager owner;

        SessionWatcher(SessionManager owner) {
            this.handler = new Handler(Looper.getMainLooper());
            this.owner = owner;
            sessions.add(new BDPlatformFacade.PlatformSessionHandler(owner.getContext(), this));
            sessions.add(new OPHelper.BDSessionController(owner.getContext(), this));
            // Backdating by 3000 ms lets the first invalid report be handled at once instead of
            // being throttled.
            lastResetTime = SystemClock.elapsedRealtime() - 3000L;
        }

        void registerAll(boolean enable) {
            for (int i = 0; i < sessions.size(); i++) {
                sessions.get(i).register(enable);
            }
        }

        @Override
        public void onSessionInvalid(Context context, Session session) {
            // Posting to the main looper makes resets run one after another on that thread, so the
            // throttle below compares times without overlapping runs.
            handler.post(new SessionResetTask(session));
        }

        private class SessionResetTask implements Runnable {
            private Session session;

            SessionResetTask(Session session) {
                this.session = session;
            }

            @Override
            public void run() {
                long now = SystemClock.elapsedRealtime();
                // With a reset at 10000 ms, a report at 11500 ms is dropped, while one at 13000 ms
                // runs and becomes the new mark.
                if (now - lastResetTime >= 3000) {
                    lastResetTime = now;
                } else {
                    return;
                }

                for (int i = 0; i < sessions.size(); i++) {
                    Session item = sessions.get(i);
                    // Compares by identity and skips the session that reported the failure, so
                    // only the other sessions are reset.
                    if (item == session) {
                        continue;
                    }
                    item.resetSession();
                }

                Intent intent = new Intent();
                intent.setAction("com.baidu.platform.close");
                owner.getContext().sendBroadcast(intent);

                BDPlatformFacade.setPrivacyAgreed(owner.getContext(), false);

                // Fetched at run time, so it is null here after stopSessionWatch().
                SessionFailureListener passportListener = owner.getPassportListener();
                if (passportListener != null) {
                    passportListener.onSessionInvalid(owner.getContext(), session);
                }
            }

        }
    }

    private static class PassportInvalidListener implements SessionFailureListener {
        private IResponse<Void> callback;
        private boolean active = true;

        PassportInvalidListener(IResponse<Void> callback) {
            this.callback = callback;
        }

        public void deactivate() {
            active = false;
        }

        @Override
        public void onSessionInvalid(Context context, Session s) {
            // Nothing is sent after deactivate() or when no callback was given.
            if (!active || callback == null) {
                return;
            }

            String name = s.getName();
            String message = StringUtils.getStringOrEmpty(context,
                    "bdp_passport_invalid_passport");
            // For example, a session named x gives the resource text followed by ":x", and a null
            // name leaves only the trailing colon.
            message = message + ":" + (name != null ? name : "");

            callback.onResponse(0, message, null);
        }
    }
}
