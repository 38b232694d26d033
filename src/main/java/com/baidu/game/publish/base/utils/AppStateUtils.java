/*
 * Reports the app's own version name and code, whether a package is installed, whether this app's
 * process is in the foreground, and whether the screen is unlocked. All package lookups go through
 * one private helper that turns an unknown package into null. Each public caller maps that null to
 * its own default.
 */
package com.baidu.game.publish.base.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppStateUtils {

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details; only the version fields and the package's
            // presence are used.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // An empty string, not null, when the app's own package cannot be found; getVersionCode
        // uses 0 in the same case.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The first process whose name equals the package name decides the result; other
                // processes of the app are never looked at.
                if (context.getPackageName().equals(process.processName)) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also reached when the process list is null or has no matching process.
        return false;
    }

    public static boolean isScreenUnlocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager is counted as unlocked.
        return km == null || !km.isKeyguardLocked();
    }
}
