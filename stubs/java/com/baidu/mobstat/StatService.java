// Stand-in for com.baidu.mobstat.StatService (a mobile statistics SDK): nothing is sent; the
// settings and events are kept in memory and logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatService {
    private static final String TAG = "StatService";
    /** Each event as "eventId label", and each exception as "exception " + its text. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    public static volatile String appKey;
    public static volatile String appVersionName;
    public static volatile String appChannel;

    public static void start(Context context) {
        Log.d(TAG, "start");
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppVersionName(Context context, String versionName) {
        appVersionName = versionName;
    }

    public static void setAppChannel(Context context, String channel, boolean withVersion) {
        appChannel = channel;
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + " " + label);
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    public static void recordException(Context context, Throwable error) {
        EVENTS.add("exception " + error);
        Log.d(TAG, "recordException " + error);
    }
}
