/*
 * Shows short toasts, from text or from a string resource id. Every other method forwards to one
 * of the two show overloads.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, so callers off the main thread can get an
        // exception.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showText(Context context, String text) {
        show(context, text);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }

    public static void show(Context context, int resId) {
        // The id must exist, or getString throws Resources.NotFoundException before any toast
        // appears.
        show(context, context.getString(resId));
    }

    public static void showResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showById(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }
}
