/*
 * Upload request for a batch of EventTags: action 40, encryption type 0, sent to the analytics URL
 * with the shared CommonParams. buildJson sorts the batch by creation uptime. It writes a version
 * field and a TAGLIST of each tag's JSON, leaving out performance tags unless SdkConfig supports
 * them. handleResponse marks success in the result pair, and TagReporter treats result code 0 as a
 * sent batch.
 */
package com.baidu.game.publish.base.stat;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagUploadRequest extends BaseRequest<Void> {

	private List<EventTag> tags;

	/**
	 * 构造方法
	 * @param context
	 */
	private TagUploadRequest(Context context) {
		super(context, Constant.bdPlatformAnalyticsUrl,
				CommonParams.getInstance());
	}

	public static TagUploadRequest create(Context context, int retryCount, List<EventTag> tags) {
		TagUploadRequest req = new TagUploadRequest(context);
		req.setAction((short) 40);
		req.setEncryptType(0);

		req.tags = tags;

		return req;
	}

	@Override
	protected boolean handleResponse(CommonParams params, int code,
								 Pair<String, Void> param, JSONObject json) {
		// Always returns true after the base handling. A 40100 code clears the cached Seda and the
		// session, so the next flush waits for a new handshake.
		super.handleResponse(params, code, param, json);
		if (code == 0) {
			// Marks success in the result pair for callers that read it.
			param.first = "ok";
		} else if (code == 40100) {
			Constant.Seda = null;
			params.setSession(null);
		}

		return true;
	}

	@Override
	protected JSONObject buildJson(CommonParams params) throws JSONException {
		// Sorts the caller's list in place, so TagReporter's batch is reordered too. Sorting it
		// again on a retry changes nothing.
		Collections.sort(tags);

		JSONObject o = new JSONObject();
		o.put("VER", "1.0.0");
		JSONArray tagList = new JSONArray();

		// performance tags are only added when supported
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		// Read once per request. A skipped performance tag is still written to the debug log
		// below.
		boolean sp = SdkConfig.getInstance().isSupportPerformanceLog();
		for (EventTag tag : tags) {
			boolean perform = tag instanceof PerformanceTag;
			if(!perform || sp) {
				tagList.put(tag.toJson(dateFormat));
			}
			Logger.debug("tag in request. PerformanceTag: " + perform + ", " + tag.toLogString(dateFormat));
		}
		o.put("TAGLIST", tagList);

		return o;
	}
}
