package com.baidu.game.publish.base.utils;

import android.os.SystemClock;

/**
 * The server's clock, kept as an offset from the device clock once a server time is known.
 */
public class TimeUtils {

    /**
     * Zero until setServerTime runs, so device time is used until then.
     */
    private static volatile long offset;

    public static void setServerTime(long serverTime) {
        offset = serverTime - System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis() + offset;
    }

    /** The server time of a moment given as SystemClock.elapsedRealtime(). */
    public static long toCurrentTime(long elapsedRealtime) {
        // Example: a moment 5000 ms before now on the elapsedRealtime clock gives currentTime() -
        // 5000.
        return currentTime() - (SystemClock.elapsedRealtime() - elapsedRealtime);
    }
}
