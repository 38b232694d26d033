package com.baidu.game.publish.base.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

/**
 * Gives the install its zid, the device id sent with logins and phone checks.
 */
public class AppInitHelper {

    public static class ZidResult {
        public String zid;
    }

    public static void init(Application application) {
        getZid(application, null, 0, null);
    }

    /** The install's zid, made once and kept; the same for every account and operation. */
    public static synchronized String getZid(Context context, String accountId, int optType, Map<String, String> extra) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        String zid = prefs.getString("zid", null);
        if (zid == null) {
            // A UUID without its dashes: 32 hex characters.
            zid = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning; with synchronized, two threads cannot each store a
            // different zid.
            prefs.edit().putString("zid", zid).commit();
        }
        return zid;
    }
}
