/*
 * Gathers device queries for the SDK: dp/px conversion, screen sizes and orientation, device and
 * SIM identifiers, and storage paths. Telephony reads share one private lookup. The IMEI, IMSI and
 * ICCID getters catch SecurityException and return null; the Bluetooth getter does the same, and
 * the Wi-Fi getter catches any exception. The operator getters catch nothing. The static path
 * strings are the only values computed once, when the class loads; everything else is read from
 * the system on each call.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.android.common.util.CommonParam;

import java.io.File;

/**
 * Screen sizes and orientation, the device ids sent to the server (an id the app may not read,
 * for lack of a permission, is null), and the public download folder.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: at density 2.75, 10dp gives
        // 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        // Gives the same result as dip2px under a second name.
        return dip2px(context, dp);
    }

    /** 1 portrait, 0 landscape (the ActivityInfo values). */
    public static int getScreenOrientation(Context context) {
        // Only ORIENTATION_LANDSCAPE counts as landscape here and in getOrientation; an undefined
        // or square configuration reports portrait.
        return isLandscape(context) ? 0 : 1;
    }

    /** 1 landscape, 0 portrait. */
    public static int getOrientation(Context context) {
        return isLandscape(context) ? 1 : 0;
    }

    public static int getPortraitScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The shorter side of the display, whatever the current rotation: a 1080x2340 display
        // gives 1080 both upright and sideways.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getLandscapeScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The longer side, so the same display gives 2340 in either rotation.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Nothing is cached: every size above is read from the current configuration.
     */
    public static void refresh(Context context) {
    }

    public static String getCuid(Context context) {
        return CommonParam.getCUID(context);
    }

    public static String getAdId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImei(Context context) {
        try {
            // Without permission to read the phone state this call throws SecurityException, which
            // becomes null.
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getImsi(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getIccid(Context context) {
        try {
            return telephony(context).getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getNetOperator(Context context) {
        // Unlike the identifier getters, this and getSimOperatorName catch no exception.
        return telephony(context).getNetworkOperator();
    }

    public static String getSimOperatorName(Context context) {
        return telephony(context).getSimOperatorName();
    }

    /** The first three digits of the network operator. */
    public static String getMcc(Context context) {
        String op = getNetOperator(context);
        // The operator string is the MCC followed by the MNC: "310260" gives "310" here. A string
        // shorter than three characters gives "".
        return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
    }

    /** The digits after the MCC. */
    public static String getMnc(Context context) {
        String op = getNetOperator(context);
        // The length must exceed three, so "310260" gives "260", while a bare "310" gives "".
        return op != null && op.length() > 3 ? op.substring(3) : "";
    }

    public static String getWifiMac(Context context) {
        // The Wi-Fi service is taken from the application context, not from the caller's context.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBtMac(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth has no default adapter, and gets null.
            return adapter == null ? null : adapter.getAddress();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Scales by densityDpi / 160: at 480 dpi the factor is 3, so 12dp gives 36 + 0.5, which
        // truncates to 36.
        float pxFloat = dp * (metrics.densityDpi / 160f);
        return (int) (pxFloat + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // The inverse of dpToPx with the same rounding: 37px at 480 dpi gives 12.33 + 0.5, which
        // truncates to 12.
        float dpFloat = px / (metrics.densityDpi / 160f);
        return (int) (dpFloat + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Width in the current rotation, unlike getPortraitScreenWidth; it swaps with
        // getScreenHeight when the device turns.
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }


    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The public download folder: a name for DownloadManager, and its path ending in "/". */
    public static final String downloadDirName = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Resolved once, when the class loads, and never updated afterwards.
     */
    public static final String downloadPath =
            Environment.getExternalStoragePublicDirectory(downloadDirName).getPath() + File.separator;
    public static final String cachePath =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "bdp_cache";

    public static boolean isActivityAlive(Activity activity) {
        // Finishing counts as not alive, so an activity already closing is treated like a
        // destroyed one.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
