package com.baidu.game.publish.base.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.baidu.android.common.util.CommonParam;

/**
 * Screen sizes and orientation (getScreenWidth/Height come from DisplayUtils3), and the device
 * ids sent to the server; an id the app may not read (no permission) is null.
 */
public class DisplayUtils extends DisplayUtils3 {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** 1 portrait, 0 landscape (the ActivityInfo values). */
    public static int getScreenOrientation(Context context) {
        return isLandscape(context) ? 0 : 1;
    }

    /** 1 landscape, 0 portrait. */
    public static int getOrientation(Context context) {
        return isLandscape(context) ? 1 : 0;
    }

    public static int getPortraitScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static int getLandscapeScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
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
        return telephony(context).getNetworkOperator();
    }

    public static String getSimOperatorName(Context context) {
        return telephony(context).getSimOperatorName();
    }

    /** The first three digits of the network operator. */
    public static String getMcc(Context context) {
        String op = getNetOperator(context);
        return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
    }

    /** The digits after the MCC. */
    public static String getMnc(Context context) {
        String op = getNetOperator(context);
        return op != null && op.length() > 3 ? op.substring(3) : "";
    }

    public static String getWifiMac(Context context) {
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
            return adapter == null ? null : adapter.getAddress();
        } catch (SecurityException e) {
            return null;
        }
    }
}
