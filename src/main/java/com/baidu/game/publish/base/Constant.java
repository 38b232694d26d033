/*
 * Holds the SDK's process-wide static settings: fixed constants, mutable globals written by other
 * code (orientation, domain, tokens, oaid), and flags read by reflection from the generated
 * classes named by CONSTANT_CLASS and BUILD_CONFIG_CLASS. init reads each reflected value once and
 * then sets isInit; from then on the getters return cached values, while before init each getter
 * call repeats the reflection. Setting the server URLs takes two steps: setZiAn picks the default
 * set, and updateDefaultURL copies it into the active BDPLATFORM_* fields. destroy resets the
 * per-session globals.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.utils.Logger;

import java.lang.reflect.Field;
import java.util.Locale;

public class Constant implements BaseCallback{
	
	public static final String SDK_DEFAULT_CHANNEL = "90001";

	public static final int default_orientation = 0;
	
	public static final Locale default_Locale = Locale.US;
	/**
	 * Mutable orientation; destroy puts it back to default_orientation (0).
	 */
	public static int orientation = default_orientation;
	

	public static BDPlatformSetting.PlatformDomain sDomain = BDPlatformSetting.PlatformDomain.DOMAIN_ONLINE;
	
	public static String MTA_APPKEY = "YOUR_MTA_APPKEY";
		
	public static final String SDK_TAG = "BDGameSDK";

	public static String DUOKU_TOKEN;
	
	public static String DUOKU_ACCOUNT_NAME;
	
	public static boolean externalUrlWorking;
	
	public static final boolean debug = false;

	public static final String SDK_VIEWID = "sdk_view_id";
	
	public static String sdkVersionName = "1.0.0";
	
	public static final String SDK_CALLBACKID = "sdk_callback_id";
	
	public static final String ACTION_JUMP_HOTGAME = "com.baidu.platform.ACTION_JUMP_HOTGAME";
	
	public static final String ACTION_H5_CLOSE = "com.baidu.platform.ACTION_H5_CLOSE";

	public static final String ACTION_SDK_DESTROYED = "action_sdk_destroyed";
	
	public static final String BUILD_CONFIG_CLASS = "com.baidu.game.publish.BuildConfig";

	public static final String CONSTANT_CLASS = "com.baidu.game.publish.Constant";
	
	public static BDGameSDKSetting.SDKMode sdkMode;

	private static String isLoginCheckAuthenticate;
	private static String isPayCheckAuthenticate;
	private static String isShowSplash;

	private static boolean isInit;

	public static String Seda;

	public static String oaid;
	
	private Constant() {}	
	
	public static int accountType =0;
	/**
	 * A reflected value of 0 is stored as -1, so a missing setting is not looked up again. If
	 * reflection throws, accountType stays 0 and the next call retries. The field is static, so
	 * the object passed to getInt is ignored.
	 */
	public static int getAccountType() {
		if (accountType == 0) {
			try {
				Class<?> clazz = Class.forName(CONSTANT_CLASS);
				Field field = clazz.getDeclaredField("ACCOUNT_TYPE");
				final int value = field.getInt(field);
				if (value != 0) {
					accountType = value;
				} else {
					accountType = -1;
				}
				Logger.debug("当前业务线-> " + accountType);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return accountType; 
	}
	
	/**
	 * Before init, each call reflects VERSION_NAME again and falls back to "1.0.0" on any failure.
	 * After init, it returns the value cached in sdkVersionName.
	 */
	public static String getSdkVersionName() {
		if (!isInit) {
			try {
				Class< ? > clazz = Class.forName(BUILD_CONFIG_CLASS);
				Field field = clazz.getDeclaredField("VERSION_NAME");
				return (String) field.get(field);
			}catch (Exception e) {
				e.printStackTrace();
				return "1.0.0";
			}
		}else {
			return sdkVersionName;
		}
		
	}
	
	public static void init() {
		// isInit is set only at the end, so each getter called here still takes its reflective
		// path and stores its cached string before the flag switches the getters over; a second
		// init does nothing.
		if (!isInit) {
			sdkVersionName = getSdkVersionName();
			accountType = getAccountType();
			isLoginCheckAuthenticate();
			isPayCheckAuthenticate();
			isShowSplash();
			isInit = true;
		}
	}
	
	/**
	 * The result is cached as "1" or "0". If reflection failed, the cache stays null, so after
	 * init the method returns false.
	 */
	public static boolean isLoginCheckAuthenticate(){
		if (!isInit) {
			try {
				Field declaredField = Class.forName(CONSTANT_CLASS).getDeclaredField("IS_LOGIN_CHECK_AUTHENTICATE");
				boolean value = declaredField.getBoolean(declaredField);
				isLoginCheckAuthenticate = value ? "1" : "0";
				return value;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		return "1".equals(isLoginCheckAuthenticate);
	}
	
	
	public static boolean isPayCheckAuthenticate(){
		if (!isInit) {
			try {
				Field declaredField = Class.forName(CONSTANT_CLASS).getDeclaredField("IS_PAY_CHECK_AUTHENTICATE");
				boolean value = declaredField.getBoolean(declaredField);
				isPayCheckAuthenticate = value ? "1" : "0";
				return value;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		return "1".equals(isPayCheckAuthenticate);
	}
	
	public static boolean isShowSplash() {
		if (!isInit) {
			try {
				Field declaredField = Class.forName(CONSTANT_CLASS).getDeclaredField("IS_SHOW_SPLASH");
				boolean value = declaredField.getBoolean(declaredField);
				isShowSplash = value ? "1" : "0";
				return value;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		// After init, the splash is shown only when both the reflected flag and SdkConfig allow
		// it.
		return "1".equals(isShowSplash) && SdkConfig.getInstance().isShowSplash();
	}
	
	public static void setZiAn(boolean value) {
		// true switches the default URLs to the alternate set and copies them into the active
		// fields at once. false only restores the default fields, and the active fields change at
		// the next updateDefaultURL.
		if (value) {
			defaultPassportUrl = "http://sdk-intl.example/union/game/call";
			bdPlatformAnalyticsUrl = "http://sdk-intl.example/data/game/call";
			payUrl = "http://sdk-intl.example/cash/game/call";
			updateDefaultURL();
		}else {
			defaultPassportUrl = "https://sdk-api.example/union/game/call";
			bdPlatformAnalyticsUrl = "https://sdk-api.example/data/game/call";
			payUrl = "https://sdk-api.example/cash/game/call";
		}
	}
	

	/**
	 * volatile so that URL changes made on one thread are seen by network code on other threads
	 * without locking.
	 */
	public static volatile String defaultPassportUrl = "https://sdk-api.example/union/game/call";
	
	public static volatile String bdPlatformAnalyticsUrl = "https://sdk-api.example/data/game/call";

	public static volatile String payUrl = "https://sdk-api.example/cash/game/call";
	
	/**
	 * Starts as a copy of the default at class load; updateURL can later point the passport
	 * address elsewhere, and updateDefaultURL restores it.
	 */
	public static volatile String BDPLATFORM_PASSPORT_URL = defaultPassportUrl;

	public static volatile String BDPLATFORM_PAY_URL = payUrl;
	
	public static void updateDefaultURL() {
		BDPLATFORM_PASSPORT_URL = defaultPassportUrl;
		BDPLATFORM_PAY_URL = payUrl;
	}
	
	public static void updateURL(String passportURL) {
		BDPLATFORM_PASSPORT_URL = passportURL;
	}
	
	public static void updatePayURL(boolean isZiAn) {
		if (isZiAn) {
			BDPLATFORM_PAY_URL = payUrl;
		}else {
			BDPLATFORM_PAY_URL = payUrl;
		}
	}
	
	public static void destroy() {
		// Clears the per-session globals and points the active URLs back at whatever the default
		// fields hold at that moment.
		orientation = Constant.default_orientation;
		DUOKU_TOKEN = null;
		DUOKU_ACCOUNT_NAME = null;
		Seda = null;
		updateDefaultURL();
	}

}
