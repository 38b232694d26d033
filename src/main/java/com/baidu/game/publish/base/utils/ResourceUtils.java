/*
 * Looks up resources by name in the running app's package with getIdentifier, so the SDK's
 * resources must be merged into the host app under these names. Each typed getter calls the
 * private lookup with a fixed type, and several are aliases for one type. The string and color
 * readers then load the value by that id. An unknown name therefore reaches getString or getColor
 * as id 0, which throws Resources.NotFoundException.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host package; 0 when a name is missing.
 */
public class ResourceUtils {

    private static int get(Context context, String name, String type) {
        // The package comes from the context, so a name resolves only if the app's final merged
        // resources contain it.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return get(context, name, "anim");
    }

    public static int getColorId(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return get(context, name, "dimen");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getDrawableIdByName(Context context, String name) {
        // Same lookup as getDrawableId; getIdByName and getViewId likewise alias getId.
        return get(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getIdByName(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        // One of four identical layout lookups under different names.
        return get(context, name, "layout");
    }

    public static int getLayoutByName(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getLayoutIdByName(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return get(context, name, "style");
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString(0) throws instead of returning null.
        return context.getString(getStringId(context, name));
    }

    public static String getFormattedString(Context context, String stringName, Object ... formatArgs) {
        int id = ResourceUtils.getStringId(context, stringName);
        // The format arguments fill the string's placeholders in order; fewer arguments than
        // placeholders makes the formatting throw.
        return context.getString(id, formatArgs);
    }

    public static String getStringByName(Context context, String stringName) {
        int id = ResourceUtils.getStringId(context, stringName);
        return context.getString(id);
    }

    public static int getColorByName(Context context, String stringName) {
        int id = ResourceUtils.getColorId(context, stringName);
        // Returns the packed ARGB color value, not the resource id.
        return context.getResources().getColor(id);
    }
}
