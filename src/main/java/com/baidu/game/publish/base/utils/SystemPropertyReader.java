/*
 * Reads Android system properties through reflection on the static get(String) method of
 * android.os.SystemProperties, which is found once when the shared instance is built. getInstance
 * uses double-checked locking on a volatile field so the constructor runs once, and the
 * constructor stores the Method in a static field that getSystemProperty reads.
 */
package com.baidu.game.publish.base.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertyReader {

	/**
	 * 通过反射调用 android.os.SystemProperties get(String key) 获取系统属性
	 */
	private static final String TAG = "x";
	private static Method getPropertyMethod;

	private static volatile SystemPropertyReader sInstance;

	private SystemPropertyReader() {
		Class clazz = loadClassByName("android.os.SystemProperties");
		getPropertyMethod = findGetMethod(clazz);
	}

	public static SystemPropertyReader getInstance() {
		if (sInstance == null) {
			synchronized (SystemPropertyReader.class) {
				if (sInstance == null) {
					sInstance = new SystemPropertyReader();
				}
			}
		}
		return sInstance;
	}

	@SuppressWarnings("rawtypes")
	private Class loadClassByName(String className) {
		Class clazz = null;
		try {
			clazz = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
			try {
				clazz = ClassLoader.getSystemClassLoader().loadClass(className);
			} catch (ClassNotFoundException e1) {
				Log.e(TAG, e1.getMessage());
			}
		}
		return clazz;
	}

	@SuppressWarnings("rawtypes")
	private Method findGetMethod(Class clazz) {
		Method getMethod = null;
		if (null != clazz) {
			try {
				getMethod = clazz.getMethod("get", String.class);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
		return getMethod;
	}

	/**
	 * Returns "" for a null key, a missing method, any exception from invoke, or a null result;
	 * otherwise it returns the value trimmed.
	 */
	public final String getSystemProperty(String key) {
		if (key == null) {
			return "";
		}
		String ret = "";
		try {
			Method method = getPropertyMethod;
			if (method != null) {
				ret = (String) method.invoke(null, key);
			}
		} catch (Exception e) {
		}
		if (ret != null) {
			return ret.trim();
		}
		return "";
	}
}
