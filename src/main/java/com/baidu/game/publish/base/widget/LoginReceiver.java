/*
 * Broadcast receiver for the login intent that fans each broadcast out to a list of callbacks. The
 * first addCallback creates the list and registers the receiver on the application context. Each
 * matching broadcast passes its result code and description to every callback in order. unregister
 * clears the list and removes the registration.
 */
package com.baidu.game.publish.base.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoginReceiver extends BroadcastReceiver {
	private Context appContext;
	private List<Callback<Void>> callbacks = null;

	public LoginReceiver(Context context) {
		// The application context is used, so the registration is not tied to the context passed
		// in.
		appContext = context.getApplicationContext();
	}

	public void addCallback(Callback<Void> callback) {
		if (callbacks == null) {
			callbacks = new ArrayList<>(1);
			IntentFilter filter = new IntentFilter(
					"com.baidu.platformsdk.intent.login");
			// On API 33 and above it is registered as not exported, so broadcasts sent by other
			// apps are not delivered to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.registerReceiver(this, filter);
			}
		}
		// Duplicates are not checked: a callback added twice is called twice per broadcast.
		callbacks.add(callback);
	}

	public void removeCallback(Callback<Void> callback) {
		if (callbacks != null) {
			// Removes one matching entry. Emptying the list does not unregister the receiver.
			callbacks.remove(callback);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("GameService", "onReceive brocastLogout");
		String action = intent.getAction();
		if ("com.baidu.platformsdk.intent.login".equals(action)) {
			if (callbacks != null && callbacks.size() > 0) {
				// A broadcast without result_code is reported as -1001.
				int resultCode = intent.getIntExtra(
						"result_code",
						-1001);
				String resultDesc = intent.getStringExtra(
						"result_desc");

				for (int i = 0; i < callbacks.size(); i++) {
					Callback<Void> callback = callbacks.get(i);
					// An exception from one callback is printed and the remaining callbacks are
					// still called.
					try {
						callback.onResult(resultCode, resultDesc, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	public void unregister() {
		// The null check makes a second call do nothing; Android's unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
			appContext.unregisterReceiver(this);
		}
	}

}
