/*
 * Process-wide wrapper around StatService that starts it, configures it and forwards events and
 * exceptions to it. Every instance method returns early without calling StatService when
 * SdkFacade.isReady() is true. init stores appKey and appName in static fields, and trackEvent
 * uses them to build its label. Events tracked before init therefore carry an empty label, and
 * until a successful init no stored appKey or appName exists.
 */
package com.baidu.game.publish.base.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.mobstat.StatService;

public class StatManager {
	private static volatile StatManager instance;
	private Context context = null;
	private static String appKey = "";
	private static String appName = "";
	public static String channel = "";

	/**
	 * 构造方法
	 * @param context
	 */
	private StatManager(Context context) {
		// Keeps the application context, so the singleton does not hold on to the caller's
		// activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * 获取单例对象
	 * @param context
	 * @return
	 */
	public static StatManager getInstance(Context context) {
		// Double-checked locking on a volatile field. Only the first caller's context is used, and
		// later context arguments are ignored.
		if (null == instance) {
			synchronized (StatManager.class) {
				if (instance == null) {
					instance = new StatManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取应用名称
	 */
	public synchronized static String getAppName(Context context) {
		// Tries the package manager label first. On any exception it falls back to getAppLabel, so
		// the result is "" only when both lookups fail.
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			appName = packageInfo.applicationInfo.loadLabel(packageManager)
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
			appName = getAppLabel(context);
		}
		return appName;
	}

	/**
	 * @param context
	 * @return String
	 * @category 获取应用程序名称
	 */
	public synchronized static String getAppLabel(Context context) {
		String appName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// Reads the label resource id directly. Any exception, for example when no label
			// resource exists, leaves the result as "".
			int labelRes = packageInfo.applicationInfo.labelRes;
			appName = context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appName;
	}

	/**
	 * 设置统计初始化
	 * @param channelId
	 * @param appKey
	 * @param appVersion
	 */
	public void init(String channelId, String appKey, String appVersion){
		if(SdkFacade.isReady()){
			Logger.debug("zian", "MTJ will not init");
			return;
		}


		StatService.start(context);

		// A non-empty stored "mtj" value takes priority over the passed appKey for StatService.
		// The static appKey field still records the passed key.
		String mtjKey = CommonParams.getInstance().getStoredValue(context, "mtj");
		if(TextUtils.isEmpty(mtjKey)){
			mtjKey = appKey;
		}

		StatService.setAppKey(mtjKey);
		StatService.setAppVersionName(context, appVersion);
		StatService.setAppChannel(context, channelId, true);

		StatManager.appKey = appKey;
		channel = channelId;
		appName = getAppName(context);
		Logger.debug("Mtj", "appkey = " + appKey + "; channel = " + channelId);
		}

	/**
	 * 上报事件
	 * @param eventId
	 */
	public void trackEvent(String eventId) {
		if (SdkFacade.isReady()){
			return;
		}
		// The label is the app name followed directly by the key, with no separator. For example,
		// "Game" and "k1" give "Gamek1".
		String label = appName + appKey;
		StatService.onEvent(context, eventId, label);
	}

	/**
	 * 错误收集
	 * @param error
	 */
	public void recordError(Throwable error) {
		if (SdkFacade.isReady()){
			return;
		}
		StatService.recordException(context, error);
	}
}
