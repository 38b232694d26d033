package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;

import com.baidu.game.publish.base.Constant;

public class ActivityUtils {

    /**
     * Locks the activity to the game's orientation (Constant.orientation); skipped for translucent
     * or floating windows on Android 8.0, which refuses it there.
     */
    public static void requestOrientation(Activity activity) {
        // On every version but 8.0 the orientation is always set; on 8.0 only for opaque,
        // non-floating windows.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            activity.setRequestedOrientation(Constant.orientation);
        }
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        // Both attributes count as false when the theme leaves them unset.
        boolean result = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return result;
    }
}
