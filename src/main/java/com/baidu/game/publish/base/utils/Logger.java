/*
 * Wraps android.util.Log for the SDK. Most methods pass a priority, tag and message to one private
 * writer, and many names are aliases at the same level. The levels in use are verbose, debug,
 * info, warn and error. The two Throwable variants call Log.e directly so the stack trace is
 * printed. The logDisabled pair is the only path that checks whether logging is enabled.
 */
package com.baidu.game.publish.base.utils;

import android.util.Log;

/**
 * Writes the SDK's log lines to android.util.Log; calls without a tag use "BDGameSDK".
 */
public class Logger {

    private static final String TAG = "BDGameSDK";

    private static void out(int priority, String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.println.
        Log.println(priority, tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        out(Log.VERBOSE, tag, msg);
    }

    public static void debug(String msg) {
        out(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void d(String msg) {
        out(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void log(String msg) {
        out(Log.DEBUG, TAG, msg);
    }

    public static void log(String tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void print(String msg) {
        out(Log.DEBUG, TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void info(String msg) {
        out(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        out(Log.INFO, tag, msg);
    }

    public static void logInfo(String msg) {
        out(Log.INFO, TAG, msg);
    }

    public static void logInfoTagged(String tag, String msg) {
        out(Log.INFO, tag, msg);
    }

    public static void warn(String msg) {
        out(Log.WARN, TAG, msg);
    }

    public static void error(String msg) {
        out(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        out(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        // Goes around the private writer so that Log.e can append the throwable's stack trace to
        // the message.
        Log.e(tag, msg, e);
    }

    public static void logThrowable(String tag, String msg, Throwable e) {
        // Does the same as error with a throwable, under another name.
        Log.e(tag, msg, e);
    }

    public static void e(String msg) {
        out(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        out(Log.ERROR, tag, msg);
    }

    /**
     * Packet dumps: written only when verbose logging is switched on for the tag.
     */
    public static void logDisabledSingle(String msg) {
        logDisabledTagged(TAG, msg);
    }

    public static void logDisabledTagged(String tag, String msg) {
        // Log.isLoggable uses INFO as the default threshold for a tag, so these lines stay silent
        // until verbose logging is enabled for that tag on the device.
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            out(Log.VERBOSE, tag, msg);
        }
    }
}
