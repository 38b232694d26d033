package com.baidu.bdunion;

import android.util.Log;

/**
 * This class is used for output log when the SDK is in debug mode.
 *
 */


public final class UnionLogger {
    /**
     * Every message from this class is written under this single tag.
     */
    private static final String TAG = "BDUnionSDK";

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void d(String msg) {
        // Each level checks debug mode on every call, so a change in the SDK's debug flag takes
        // effect right away without a restart.
        if (debug()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Send a {@link Log#INFO} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void i(String msg) {
        if (debug()) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void w(String msg) {
        if (debug()) {
            Log.w(TAG, msg);
        }
    }

    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        if (debug()) {
            Log.e(TAG, msg);
        }
    }

    private static boolean debug() {
        // This reaches the BDUnionSDK singleton, so any logging call depends on getInstance()
        // working at that moment.
        return BDUnionSDK.getInstance().isDebug();
    }
}
