package com.baidu.bdunion.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Reads values from the app's manifest.
 */
public final class ApkUtil {
    /**
     * Static helpers only.
     */
    private ApkUtil() {
    }

    /**
     * Returns the meta-data values of the given keys; a key absent from the manifest has no entry.
     * Never null: an unreadable manifest gives an empty map.
     */
    public static HashMap<String, Object> getManifestMetaData(Application application,
        String... keys) {
        HashMap<String, Object> values = new HashMap<>();
        try {
            // GET_META_DATA is required; without it ApplicationInfo.metaData is null and every key
            // would be missing.
            ApplicationInfo info = application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : keys) {
                    // Keys are checked one by one, so a missing key gets no entry rather than a
                    // null value.
                    if (metaData.containsKey(key)) {
                        values.put(key, metaData.get(key));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an unknown package name, is only logged, and the map is
            // returned as it stands.
            e.printStackTrace();
        }
        return values;
    }
}
