// Stand-in for com.bytedance.applog.AppLog (AppLog analytics SDK): nothing is sent; after init each
// event is kept in memory and given to the config's logger.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    /** Each event received after init, as "name params". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    private static volatile InitConfig config;
    private static volatile String userUniqueId;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.getAppId() + " channel=" + initConfig.getChannel());
    }

    public static void onEventV3(String event, JSONObject params) {
        if (config == null) {
            return;
        }
        EVENTS.add(event + " " + params);
        log("event " + event + " " + params + " user=" + userUniqueId);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onResume(Context context) {
        log("onResume " + context);
    }

    public static void onPause(Context context) {
        log("onPause " + context);
    }

    private static void log(String msg) {
        InitConfig c = config;
        if (c != null && c.getLogger() != null) {
            c.getLogger().log(msg, null);
        }
    }
}
