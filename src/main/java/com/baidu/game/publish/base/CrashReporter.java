/*
 * Installs itself as the process-wide uncaught exception handler and uploads a report for selected
 * crashes before passing each crash on. init() must run first, because it stores the context used
 * for preferences and upload and remembers the handler it replaces. A report is sent only for the
 * online domain, a non-debuggable app, a device id other than one excluded value, and no report in
 * the last 8 seconds. The report holds every Build field plus the stack traces; the crash then
 * goes to the previous handler, or the process is ended.
 */
package com.baidu.game.publish.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;

import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.stat.EventTag;
import com.baidu.game.publish.base.stat.StatManager;
import com.baidu.game.publish.base.stat.TagUploadRequest;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;
    private Context context;

    private static CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {

    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    private static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Tests the debuggable bit in the application flags; any exception while reading them
            // counts as not debuggable.
            if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                debuggable = true;
            }
        } catch (Exception e) {
        }

        return debuggable;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        // Restoring the previous handler first means a second crash raised while reporting goes
        // straight to that handler instead of back into this method.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        if (android.os.Build.VERSION.SDK_INT > 9) {
            // Lifts all thread policy limits so that the disk and network work below is not
            // blocked by StrictMode on the crashing thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        // Uses the context held by SessionManager here, while the upload and the preferences use
        // the one given to init().
        boolean isDebuggable = isDebuggable(SessionManager.getInstance().getContext());

        if (Constant.sDomain == BDPlatformSetting.PlatformDomain.DOMAIN_ONLINE
                && !isDebuggable
                && !SdkFacade.getInstance().getDeviceId(SessionManager.getInstance().getContext()).equals("90001")
                && !isRecentCrash(ex)) {

            JSONObject data = buildCrashInfo(ex);
            List<EventTag> eventTags = new ArrayList<EventTag>();
            eventTags.add(EventTag.create(54).setExtra(data));
            HttpExecutor.createInstance().sendRequest(TagUploadRequest.create(context,
                    0, eventTags), null);

            StatManager.getInstance(context).recordError(ex);
        }

        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    public void init(Context context) {
        this.context = context;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        // If this reporter is already the default handler, as after a second init() call, it keeps
        // no previous handler, so it never calls itself.
        if (previousHandler != this) {
            Thread.setDefaultUncaughtExceptionHandler(this);
        } else {
            previousHandler = null;
        }
    }

    private boolean isRecentCrash(Throwable e) {
        Long lastTime = SharedPrefsStore.getInstance(this.context).getLong("lastCrashReport");
        if (lastTime == null) {
            return false;
        }

        // Uses an 8000 ms window. A crash 5000 ms after the stored time counts as recent and is
        // not reported. At 9000 ms, the stored time is moved to now and the crash is reported.
        if (System.currentTimeMillis() - lastTime < 8 * 1000) {
            return true;
        } else {
            SharedPrefsStore.getInstance(this.context)
                    .setLong("lastCrashReport", System.currentTimeMillis());
        }


        return false;
    }

    private JSONObject buildCrashInfo(Throwable ex) {
        JSONObject data = new JSONObject();
        StringBuffer bufferCrashInfo = new StringBuffer();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Static fields are read with a null receiver. A field whose read or toString()
                // throws, for example on a null value, is logged and skipped.
                bufferCrashInfo.append(field.getName()).append("=")
                        .append(field.get(null).toString()).append("\n");
                Logger.log(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.log("an error occured when collect crash info");
            }
        }

        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // After the full top-level trace, each cause in the chain is printed again on its own.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String stackTrace = stringWriter.toString();
        // Traces longer than 10000 characters are cut to their first 9999; a trace of exactly
        // 10000 characters is kept whole.
        if (stackTrace != null && stackTrace.length() > 10000) {
            stackTrace = stackTrace.substring(0, 9999);
        }
        try {
            data.put("Device", bufferCrashInfo.toString());
            data.put("Log", stackTrace);
        } catch (JSONException e1) {
            Logger.log("an error occured when put crash info into json.");
        }
        return data;
    }

}
