package com.baidu.game.publish.base.utils;

import android.content.Context;

import java.util.UUID;

public class DeviceUtils {

    /** A new id for each request, sent in the "traceId" header. */
    public static String getTraceId(Context context) {
        // Dashed 36-character form, unlike the 32-character zid; context is unused.
        return UUID.randomUUID().toString();
    }
}
