package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class DisplayUtils3 {


    public static int dpToPx(Context context, int dp) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Scales by densityDpi relative to 160; for example 10 dp at 480 dpi gives 30.0 px.
        float pxFloat = dp * (metrics.densityDpi / 160f);
        // Adding 0.5 before truncating rounds to the nearest whole pixel for non-negative values.
        return (int) (pxFloat + 0.5f);
    }

    public static int pxToDp(Context context, int px) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        float dpFloat = px / (metrics.densityDpi / 160f);
        return (int) (dpFloat + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Reads application metrics, so the value follows the current configuration, not a
        // particular window.
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }


    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isLandscape(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

}
