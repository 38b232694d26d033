/*
 * Sends the current access token to the passport URL as a session report and handles the reply.
 * create is the only way to build one, since the constructor is private, and it fixes the encrypt
 * type and action used by BaseRequest. A successful reply may carry an online time, which
 * AccountManager is asked to post together with a dialog type.
 */
package com.baidu.game.publish.base.session;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.utils.AppStateUtils;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends BaseRequest<Void> {

	private String accessToken;

	private AccessTokenRequest(Context context, String url, CommonParams commonParams) {
		super(context, url, commonParams);
	}

	public static AccessTokenRequest create(Context context, String accessToken) {
		AccessTokenRequest missionRequest = new AccessTokenRequest(context,
				Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
		missionRequest.setEncryptType(4);
		missionRequest.setAction((short) 15);
		missionRequest.accessToken = accessToken;
		return missionRequest;
	}

	@Override
	protected String getDefaultPath() {
		if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
			return Constant.BDPLATFORM_PASSPORT_URL;
		} else {
			return super.getDefaultPath();
		}
	}

	@Override
	protected JSONObject buildJson(CommonParams commonParams)
			throws JSONException {
		JSONObject params = new JSONObject();
		params.put("AccessToken", accessToken);
		// Foreground is 1 only when the app is in the foreground and the screen is unlocked;
		// otherwise it is 0.
		params.put("Foreground", (AppStateUtils.isAppInForeground(getContext()) && AppStateUtils.isScreenUnlocked(getContext())? 1:0));
		return params;
	}

	@Override
	protected boolean handleResponse(CommonParams commonParams, int code,
			Pair<String, Void> pair, JSONObject content) {
		// The base handling runs first and its return value is ignored, because this method always
		// returns true.
		super.handleResponse(commonParams, code, pair, content);
		if (code == 0) {
			Number number = JsonUtils.getNumber(content, "OnlineTime");
			Boolean quitDialog = JsonUtils.getBoolean(content, "quitDialog");
			Boolean forceRealNameDialog = JsonUtils.getBoolean(content, "forceRealNameDialog");
			// dialog type 0: quit dialog, 1: forced real-name dialog
			if(number != null && quitDialog != null && quitDialog) {
				// Runs only when OnlineTime is present and quitDialog is true. quitDialog wins
				// when both flags are true, and a missing OnlineTime posts nothing.
				AccountManager.getInstance().postOnlineTime(0, number.longValue());
			}else if(number != null && forceRealNameDialog != null && forceRealNameDialog){
				AccountManager.getInstance().postOnlineTime(1, number.longValue());
			}
			// Marks success on code 0, whether or not a dialog was posted.
			pair.first = "ok";
		}
		return true;
	}
}
