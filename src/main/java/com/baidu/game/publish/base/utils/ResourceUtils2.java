package com.baidu.game.publish.base.utils;

import android.content.Context;

public class ResourceUtils2 {
	
	public static String getFormattedString(Context context, String stringName, Object ... formatArgs) {
		// The string id is looked up by name at runtime; formatArgs fill the resource's format
		// specifiers.
		int id = ResourceUtils.getStringId(context, stringName);
		return context.getString(id, formatArgs);
	}
	
	public static String getStringByName(Context context, String stringName) {
		int id = ResourceUtils.getStringId(context, stringName);
		return context.getString(id);
	}

	public static int getColorByName(Context context, String stringName) {
		int id = ResourceUtils.getColorId(context, stringName);
		// Resources.getColor(int) is the older, theme-less overload.
		return context.getResources().getColor(id);
	}
}
