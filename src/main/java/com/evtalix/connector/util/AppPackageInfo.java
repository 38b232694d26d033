/*
 * Caches the package name, target SDK, version code and version name in static fields that init
 * fills and the getters return. If the package lookup fails, the name and target SDK are still
 * set, but the version fields keep their earlier values.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's package details, read once by init; before init they are 0 or "".
 */
public class AppPackageInfo {
    private static int targetSdkVersion = 0;
    private static String packageName = "";
    private static int versionCode = 0;
    private static String versionName = "";

    public static void init(Context context) {
        packageName = context.getPackageName();
        targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // Only the PackageManager lookup is wrapped; a failing getPackageName or
        // getApplicationInfo would propagate to the caller.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }
}
