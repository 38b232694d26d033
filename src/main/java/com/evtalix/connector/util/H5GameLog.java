/*
 * Wraps android.util.Log under a single fixed tag, plus a short Toast, all gated by one static
 * flag. The flag starts false, and any later setDebug call changes it for every caller, so
 * setDebug(2) turns output on and setDebug(0) turns it off.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log; nothing is printed or shown unless setDebug was given a nonzero value.
 */
public class H5GameLog {
    private static final String TAG = "H5GameLog";
    private static boolean isDebug = false;

    public static void setDebug(int debug) {
        isDebug = debug != 0;
    }

    public static void showLogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void showLogI(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void showLogW(String msg) {
        if (isDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void showLogE(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Toast needs a thread with a Looper, normally the main thread, when output is on.
     */
    public static void Toast(Context context, String msg) {
        if (isDebug) {
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
        }
    }
}
