package com.baidu.game.publish.base.utils;

import android.content.Context;

public class UrlUtils {

    /**
     * A url with a scheme is used as given; a bare page name is one of the app's assets.
     */
    public static String buildUrl(Context context, String url) {
        if (url == null || url.contains(":")) {
            // Any colon counts as a scheme, so "a:b.html" is kept as given; null returns null.
            return url;
        }
        return "file:///android_asset/" + url;
    }
}
