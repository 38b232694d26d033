/*
 * Queries real-name authentication (action 54) with the caller's access token and the app id from
 * CommonParams. On result 0 it reports "ok" with the Result string and copies cardId, realName,
 * cardType and certificationState onto the current login user through the setters shown. Any
 * nonzero code returns false, leaving result.first as the base handler set it.
 */
package com.baidu.game.publish.base.account.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthRequest extends BaseRequest<String> {
	private HashMap<String, Object> params;
	
	protected RealNameAuthRequest(Context context, String url,
			CommonParams commonParams) {
		super(context, url, commonParams);
	}
	
	public static RealNameAuthRequest create(Activity activity,HashMap<String, Object> params) {
		RealNameAuthRequest request = new RealNameAuthRequest(activity, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
		request.setEncryptType(4);
		request.setAction((short) 54);
		request.params = params;
		return request;
	}

    @Override
    protected String getDefaultPath() {
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            return Constant.BDPLATFORM_PASSPORT_URL;
        }
        return super.getDefaultPath();
    }
	
	@Override
	protected JSONObject buildJson(CommonParams commonParams) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The caller's map must hold "accessToken"; a null value drops the key.
		jsonObject.put("accessToken", params.get("accessToken"));
		jsonObject.put("appId", commonParams.getAppId());
		return jsonObject;
	}
	
	@Override
	protected boolean handleResponse(CommonParams commonParams, int errorno, Pair<String, String> result,
			JSONObject dataObject) {
		super.handleResponse(commonParams, errorno, result, dataObject);
		Logger.debug("resultCode:"+errorno);
		Logger.debug("object:"+dataObject.toString());
		if (errorno == 0) {
			result.first = "ok";
			try {
				// getString throws on a missing key, so copying stops there and earlier fields
				// stay set. For example, if realName is missing, result.second and the nickname
				// are set, but cardType and certificationState are not.
				LoginUser loginUser = AccountManager.getInstance().getLoginUser();
				result.second = dataObject.getString("Result");
				loginUser.setBaiduNickname(dataObject.getString("cardId"));
				loginUser.setRealName(dataObject.getString("realName"));
				loginUser.setUnused(dataObject.getString("cardType"));
				// org.json's getBoolean accepts a boolean or the strings "true" and "false".
				loginUser.setHidden(dataObject.getBoolean("certificationState"));
			} catch (JSONException e) {
				Logger.error("userName is error:" + e.getMessage());
			}
		} else {
			return false;
		}
		
		return true;
	}

}
