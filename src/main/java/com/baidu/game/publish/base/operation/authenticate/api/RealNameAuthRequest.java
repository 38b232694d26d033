/*
 * Submits a real name and ID number for verification and parses the reply into an AuthResult.
 * create captures the logged-in account id, app id and channel id, buildJson sends them with fixed
 * id-type and app-type values, and handleResponse validates the reply. For ver 0 four fields are
 * required; otherwise the server's Result text becomes the error and false is returned.
 */
package com.baidu.game.publish.base.operation.authenticate.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthRequest extends BaseRequest<AuthResult> {

	private String uid;
    private String appId;
    private String realName;
    private String identityId;
    private String channelId;

	protected RealNameAuthRequest(Context c, String url, CommonParams p) {
		super(c, url, p);
	}

	public static RealNameAuthRequest create(Context c, String realName, String idCard){
		RealNameAuthRequest r = new RealNameAuthRequest(c, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
		r.setEncryptType(4);
		// Same passport URL and encryption type as the token query, with its own action code.
		r.setAction((short) 53);
    	// Requires a logged-in user; if getLoginUser returns null, this call throws.
    	r.uid = AccountManager.getInstance().getLoginUser().getAccountId();
    	// The ids are read once here, so a later account or channel change does not affect an
    	// already created request.
    	r.appId = String.valueOf(CommonParams.getInstance().getAppId());
    	r.realName = realName;
    	r.identityId = idCard;
        r.channelId = CommonParams.getInstance().getChannelId(c);
    	return r;
	}

	@Override
	protected JSONObject buildJson(CommonParams commParams) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("bdUid",uid);
		body.put("appId", appId);
		body.put("name", realName);
		body.put("identityId", identityId);
		// idType and appType are the same for every request.
		body.put("idType", "0");
		body.put("appType", 1);
		body.put("channelId", channelId);
		return body;
	}

	@Override
	protected boolean handleResponse(CommonParams commParams, int ver, Pair<String, AuthResult> r, JSONObject data) {
		// Base handling runs first and may already set r.first; the branches below overwrite it.
		super.handleResponse(commParams, ver, r, data);
		if(ver == 0){
			// IsRealNameAuth, BaiduOauthID, realName and idCard are required in that order; the
			// first missing one is reported and parsing stops.
			String isRealNameAuth = JsonUtils.getString(data, "IsRealNameAuth");
			if(TextUtils.isEmpty(isRealNameAuth)){
				r.first = getAbsentError("IsRealNameAuth");
				return false;
			}
			String baiduOauthId = JsonUtils.getString(data, "BaiduOauthID");
			if(TextUtils.isEmpty(baiduOauthId)){
				r.first = getAbsentError("BaiduOauthID");
				return false;
			}
			String realName = JsonUtils.getString(data, "realName");
			if(TextUtils.isEmpty(realName)){
				r.first = getAbsentError("realName");
				return false;
			}
			String idCard = JsonUtils.getString(data, "idCard");
			if(TextUtils.isEmpty(idCard)){
				r.first = getAbsentError("idCard");
				return false;
			}

			AuthResult result = new AuthResult();
			result.setOauthId(baiduOauthId);
			result.setIsRealNameAuth(isRealNameAuth);
			result.setRealName(realName);
			result.setIdCard(idCard);
			// IsEnterCashier and AuthInfo are not checked, so whatever JsonUtils returns for an
			// absent key is stored, unlike the token query, which requires both.
			result.setEnterCashier(JsonUtils.getString(data, "IsEnterCashier"));
			result.setAuthInfo(JsonUtils.getString(data, "AuthInfo"));
			result.setAuthVer(BdpPrefs.getAuthenticateVersion(getContext()));

            Number cashierNeedAuthenticate = JsonUtils.getNumber(data, "CashierNeedAuthenticate");
            // Absent numbers default to 0, as in the token query.
            int cashierNeedAuth = cashierNeedAuthenticate != null ? cashierNeedAuthenticate.intValue() : 0;
            Number cashierNeedAuthenticateForce =  JsonUtils.getNumber(data, "CashierNeedAuthenticateForce");
            int cashierNeedAuthForce = cashierNeedAuthenticateForce != null ? cashierNeedAuthenticateForce.intValue() : 0;

            result.setCashierNeedAuthenticate(cashierNeedAuth);
            result.setCashierNeedAuthenticateForce(cashierNeedAuthForce);

            r.first = "ok";
			r.second = result;

			return true;
		}else{
			try {
				// For a nonzero ver the server's Result string replaces r.first; if it is missing
				// the JSONException is only logged, r.first keeps what the base call set, and
				// false is still returned.
				r.first = data.getString("Result");
			} catch (JSONException e) {
				Logger.error("Result is error:"+ e.getMessage());
			}
		}
		return false;

	}
}
