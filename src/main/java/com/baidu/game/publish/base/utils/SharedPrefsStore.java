/*
 * Wraps one private SharedPreferences file behind a lazily created shared instance, with typed
 * getters and setters keyed by caller-supplied strings and three getters bound to fixed
 * push-related keys.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * sp文件
 */
public class SharedPrefsStore {
	private static SharedPrefsStore sInstance = null;
	private final SharedPreferences prefs;
	
	private SharedPrefsStore(Context context, String storeName) {
		prefs = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
	}
	
	/**
	 * The instance is built on the first call only; later Context arguments are ignored, and every
	 * caller shares the file opened with the first one.
	 */
	public static SharedPrefsStore getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SharedPrefsStore(context, "com_baidu_shared_preferences");
		}
		return sInstance;
	}

	/**
	 * Each setter and remove returns the result of commit(), which is true only once the change is
	 * written to storage.
	 */
	public boolean setString(String key, String value) {
		Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	public long getLong(String key){
		return prefs.getLong(key, 0L);
	}

	/**
	 * A missing key reads as "" here, as 0 from getLong and as false from getBoolean, so a missing
	 * key cannot be told apart from a stored default.
	 */
	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public String getPushBaiduUser(Context context) {
		return  prefs.getString("push_baidu_user", "");
	}


	public String getPushBaiduChannel(Context context){
		return prefs.getString("push_baidu_channel","");
	}

	public boolean setInt(String key, int value) {
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}


	public String getPushFirebaseToken(Context context) {
		return prefs.getString("push_firebase_token", "");
	}


	public boolean remove(String key) {
		Editor editor = prefs.edit();
		editor.remove(key);
		return editor.commit();
	}

	public boolean setBoolean(String key, boolean value) {
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}


	public boolean setLong(String key, long value) {
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
}
