/*
 * Looks up error messages by code in three tiers: the cached bdp_error JSON, then the bundled
 * default JSON, then the bdp_request_net_error string. Within each JSON a code-specific entry
 * beats "Default". reportChannelIfChanged gives an UploadTask to BaseCache.execute. The task sends
 * a request only when the channel differs from the stored number, and on success saves the data as
 * the new error cache before recording the channel. A failed save leaves the old number, so a
 * later call retries.
 */
package com.baidu.game.publish.base.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.passport.PassportInfoRequest;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.BaseCache;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.ResourceUtils;

import org.json.JSONObject;

class ErrorMessageProvider extends BaseCache {

	private static Pair<Integer, String> getCachedError(Context context, int errCode) {
		JSONObject errors = loadErrorCache(context);
		if (errors != null) {
			final String message = ErrorMessageProvider.getErrorText(errors, errCode);
			if (!TextUtils.isEmpty(message)) {
				return new Pair<Integer, String>(errCode, message);
			}
		}
		return null;
	}

	@Override
	protected void saveChannel(Context context, String channelId) {
		BdpPrefs.setClientVersion(context, channelId);
	}

	private static String getErrorText(JSONObject errors, int errCode) {
		// The key is the decimal code, e.g. 1003 reads "1003"; if empty, "Default" is tried, else
		// null.
		final String message = errors.optString(String.valueOf(errCode));
		if (!TextUtils.isEmpty(message))
			return message;
		return errors.optString("Default", null);
	}

	private static Pair<Integer, String> getBundledError(Context context, int errCode) {
		JSONObject errors = loadBundledErrors(context);
		if (errors != null) {
			final String message = ErrorMessageProvider.getErrorText(errors, errCode);
			if (!TextUtils.isEmpty(message)) {
				return new Pair<Integer, String>(errCode, message);
			}
		}
		return null;
	}

	void reportChannelIfChanged(Context ctx, String channel) {
		BaseCache.execute(new UploadTask(ctx, channel));
	}

	/**
	 * Both methods are static synchronized on the class, so saves from the upload callback and
	 * loads from getErrorMessage are serialized.
	 */
	private synchronized static boolean saveErrorCache(Context context, JSONObject errorData) {
		return BaseCache.saveCachedJson(context, errorData, "bdp_error");
	}

	private synchronized static JSONObject loadErrorCache(Context context) {
		return BaseCache.loadCachedJson(context, "bdp_error");
	}

	private static JSONObject loadBundledErrors(Context context) {
		return BaseCache.loadDefaultJson(context, "bdp_error", false);
	}

	private class UploadTask implements Runnable {

		private String channelId;
		private Context context;

		UploadTask(Context ctx, String channel) {
			this.channelId = channel;
			this.context = ctx;
		}

		@Override
		public void run() {
			int cacheNumber = getChannelNumber(context);
			// Compared as text, e.g. stored "123" parses to 123 and matches channel "123", so no
			// request is sent.
			if (channelId.equals(String.valueOf(cacheNumber)))
				return;
			sendChannelRequest();
		}

		private void sendChannelRequest() {
			PassportInfoRequest request = PassportInfoRequest.create(context);
			HttpExecutor.createInstance().execute(request, new Callback<JSONObject>() {

				@Override
				public void onResult(int errCode, String errMsg, JSONObject data) {
					if (errCode == 0 && data != null) {
						if (saveErrorCache(context, data)) {
							saveChannel(context, channelId);
						}
					}
				}

			});
		}

	}

	// 返回已保存的渠道号，无法解析时返回0
	protected int getChannelNumber(Context context) {
		// Reads the same preference that saveChannel writes.
		String number = BdpPrefs.getClientVersion(context);
		try {
			return Integer.parseInt(number);
		} catch (Exception e) {
			return 0;
		}
	}

	public Pair<Integer, String> getErrorMessage(Context context, int errCode) {
		Pair<Integer, String> errorPair = getCachedError(context, errCode);
		if (errorPair != null)
			return errorPair;
		errorPair = getBundledError(context, errCode);
		if (errorPair != null)
			return errorPair;
		// Last tier: keeps the code and pairs it with the generic network error text.
		final String message = context.getString(ResourceUtils.getStringId(context, "bdp_request_net_error"));
		return new Pair<Integer, String>(errCode, message);
	}

}
