/*
 * Arms a one-shot alarm that starts BDPlatformService with a tick action after intervalMillis of
 * elapsed time, and cancels that alarm again. Scheduling and cancelling build equal intents with
 * request code 0, so both address the same PendingIntent. A new schedule therefore replaces a
 * pending one.
 */
package com.baidu.game.publish.base.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.game.publish.base.BDPlatformService;
import com.baidu.game.publish.base.utils.Logger;

public class HeartbeatScheduler {

	/**
	 * This is 30 minutes, or 1,800,000 ms. It is read at each schedule, so a change takes effect
	 * on the next call.
	 */
	public static long intervalMillis = 1000 * 60 * 30;

	/**
	 * 取消心跳
	 */
	private static void cancelHeartbeat(Context context) {
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				createTickIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntent.cancel();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	private static Intent createTickIntent(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.baidu.platformsdk.BDPlatformService.tick");
		intent.setClass(context, BDPlatformService.class);
		return intent;
	}

	/**
	 * 安排心跳
	 */
	public static void scheduleHeartbeat(Context context) {
		Logger.info("BDGameSDKLog", "启动心跳");
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				createTickIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts time since boot, including sleep, and does not wake the device.
		// set fires only once, so each further heartbeat needs another scheduleHeartbeat call.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + intervalMillis, pendingIntent);

	}

	/**
	 * 启动心跳
	 */
	public static void start(Context context) {
		scheduleHeartbeat(context);
	}

	public static void stop(Context context) {
		cancelHeartbeat(context);
	}
}
