/*
 * Small string helpers: an emptiness test, escape decoding, and string-resource lookup by name.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

public class StringUtils {
    public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() <= 0;
	}
	
	/**
	 * 转换unicode编码的字符串为字符(非unicode编码的原样返回) 
	 */
	public static String decodeUnicode(String srcStr) {
		if (!srcStr.startsWith("\\u")) return srcStr;
		StringBuffer result = new StringBuffer();
		// Splitting on the backslash-u marker turns two escapes for 0041 and 0042 into the pieces
		// "", "0041" and "0042", so the loop starts at 1 and returns "AB"; a non-hex piece throws
		// NumberFormatException.
		String[] strArray = srcStr.split("\\\\u");
		for (int i = 1; i < strArray.length; i++) {
			result.append((char)Integer.parseInt(strArray[i], 16));
		}
		return result.toString();
	}

	public static String getStringOrEmpty(Context context, String name) {
		int strId = ResourceUtils.getStringId (context, name);
		String string = context.getString(strId);
		if (string == null) {
			return "";
		}
		return string;
	}
}
