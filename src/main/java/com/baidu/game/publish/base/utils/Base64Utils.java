package com.baidu.game.publish.base.utils;

import android.util.Base64;

public class Base64Utils {

    /** noWrap: no line breaks in the text. */
    public static String encode(byte[] data, boolean noWrap) {
        // DEFAULT breaks lines every 76 characters and ends with a newline.
        return Base64.encodeToString(data, noWrap ? Base64.NO_WRAP : Base64.DEFAULT);
    }
}
