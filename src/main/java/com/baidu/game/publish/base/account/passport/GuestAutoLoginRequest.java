/*
 * Guest auto-login request (action 62). It sends the saved guest token's type, uid and sign. On a
 * successful reply, BaseLoginRequest builds the LoginUser, and then verifyAccount attaches a new
 * token made from AccountID and AutoLoginSign. Compared with AutoLoginRequest, it sends the token
 * type as AccountIDType, stores the guest id as the local account name without an emptiness check,
 * and copies no online-time, real-name or anti-addiction fields. Result code 36005 saves the
 * original token again.
 */
package com.baidu.game.publish.base.account.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestAutoLoginRequest extends BaseLoginRequest {

	/**
	 * 游客玩家id
	 */
	private String userName;
	
	/**
	 * Its uid and sign go out in the request, and its type is carried into the token built from
	 * the reply.
	 */
	private AutoLoginToken autoLoginToken;
	
	private GuestAutoLoginRequest(Context context, String url, CommonParams commonParams) {
		super(context, url, commonParams);
	}
	
	public static GuestAutoLoginRequest create(Context context, String guestUserId, AutoLoginToken autoLoginToken) {
		GuestAutoLoginRequest request = new GuestAutoLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL,
				CommonParams.getInstance());
		request.setEncryptType(4);
		request.setAction((short) 62);
		
		request.userName = guestUserId;
		request.autoLoginToken = autoLoginToken;

		return request;
	}

	@Override
	protected JSONObject buildJson(CommonParams commonParams) throws JSONException {
		JSONObject object = new JSONObject();
		// The token type is sent as text, for example type 2 becomes "2".
		object.put("AccountIDType", String.valueOf(autoLoginToken.getType()));
		object.put("AccountIDValue", autoLoginToken.getUid());
		// The request key is guestAutoLoginSign, but the reply's sign is read from AutoLoginSign.
		object.put("guestAutoLoginSign", autoLoginToken.getSign());
		return object;
	}
	
	@Override
	protected Pair<Boolean, String> verifyAccount(LoginUser loginUser, JSONObject dataObj) {
		super.verifyAccount(loginUser, dataObj);
		Pair<Boolean, String> accResult = new Pair<Boolean, String>(true, null);
		
		String accountId = JsonUtils.getString(dataObj, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			accResult.first = false;
			accResult.second = getAbsentError("AccountID");
			return accResult;
		}
		
		String sign = JsonUtils.getString(dataObj, "AutoLoginSign");
		if (TextUtils.isEmpty(sign)) {
			accResult.first = false;
			accResult.second = getAbsentError("AutoLoginSign");
			return accResult;
		}
		
		AutoLoginToken autoLoginToken = new AutoLoginToken();
		autoLoginToken.setType(this.autoLoginToken.getType());
		autoLoginToken.setUid(accountId);
		autoLoginToken.setSign(sign);
		autoLoginToken.setLoginType(loginUser.getLoginType());
		
		loginUser.setLocalAccountName(userName);
		loginUser.setAutoLoginToken(autoLoginToken);
		
		// A returned Passport's registration flag replaces the "rigister" value stored by
		// handleResponse.
		Passport passport = getProtocolContext().autoLogin(getContext(), autoLoginToken);
		if (passport != null) {
			loginUser.setRegister(passport.isRegistered());
		}
		
		return accResult;
	}

	@Override
	protected boolean handleOtherResult(CommonParams commonParams, int resultCode, Pair<String, Object> result, JSONObject dataObject) {
		// Every nonzero code returns true; only 36005 also saves the token.
		if (resultCode == 36005) {
			commonParams.saveAutoLoginToken(getContext(), autoLoginToken);
		}
		
		return true;
	}
}
