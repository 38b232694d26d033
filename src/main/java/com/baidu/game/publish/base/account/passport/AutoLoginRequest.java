/*
 * Builds and reads a player auto-login request to the passport URL. create sets action 46 and
 * encryption type 4, and stores the optional user name and the saved token. buildJson sends the
 * token's uid and sign. BaseLoginRequest.handleResponse validates the common fields and then calls
 * verifyAccount. verifyAccount turns the returned AccountID and AutoLoginSign into a new
 * AutoLoginToken that keeps the old token's type, attaches it to the LoginUser, and copies online
 * time, real-name status and anti-addiction time when they are present. Result code 36005 instead
 * saves the original token again through CommonParams.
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

/**
 * 玩家自动登录请求。
 *
 */
public class AutoLoginRequest extends BaseLoginRequest {

	/**
	 * 玩家名，非空时才设置
	 */
	private String userName;
	
	/**
	 * Token passed to create. Its uid and sign go out in the request, its type is carried over to
	 * the token built from the reply, and on code 36005 it is saved unchanged.
	 */
	private AutoLoginToken autoLoginToken;
	
	private AutoLoginRequest(Context context, String url, CommonParams commonParams) {
		super(context, url, commonParams);
	}
	
	public static AutoLoginRequest create(Context context, String userName, AutoLoginToken autoLoginToken) {
		AutoLoginRequest request = new AutoLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
		request.setEncryptType(4);
		request.setAction((short) 46);
		
		// A null or empty name leaves the field null, and org.json's put with a null value removes
		// the key, so the body then has no UserName entry.
		if (!TextUtils.isEmpty(userName)) {
			request.userName = userName;
		}
		request.autoLoginToken = autoLoginToken;
		return request;
	}

	@Override
	protected JSONObject buildJson(CommonParams commonParams) throws JSONException {
		JSONObject object = new JSONObject();
		// AccountIDType is fixed at "1" here, while the guest variant sends the token's own type.
		object.put("AccountIDType", "1");
		object.put("AccountIDValue", autoLoginToken.getUid());
		object.put("AutoLoginSign", autoLoginToken.getSign());
		object.put("UserName", userName);
		return object;
	}
	
	@Override
	protected Pair<Boolean, String> verifyAccount(LoginUser loginUser, JSONObject dataObj) {
		// The base version does nothing and returns null, so its result is not used.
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
		// The reply carries no token type, so it comes from the request's token. The login type
		// comes from loginUser, which handleResponse set before calling this method.
		autoLoginToken.setType(this.autoLoginToken.getType());
		autoLoginToken.setUid(accountId);
		autoLoginToken.setLoginType(loginUser.getLoginType());
		autoLoginToken.setSign(sign);
		
		loginUser.setLocalAccountName(userName);
		loginUser.setAutoLoginToken(autoLoginToken);
		
		// When a Passport comes back, its registration flag replaces the "rigister" value that
		// handleResponse stored earlier.
		Passport passport = getProtocolContext().autoLogin(getContext(), autoLoginToken);
		if (passport != null) {
			loginUser.setRegister(passport.isRegistered());
		}
		
		Number onlineTime = JsonUtils.getNumber(dataObj, "OnlineTime");
		if(onlineTime != null) {
			loginUser.setOnlineTime(onlineTime.longValue());
		}

		// A non-numeric value only prints a stack trace and the field is skipped, so the login
		// still succeeds.
		String isRealNameAuthStr = JsonUtils.getString(dataObj, "IsRealNameAuth");
		if (!TextUtils.isEmpty(isRealNameAuthStr)) {
			try {
				int isAuth = Integer.parseInt(isRealNameAuthStr);
				loginUser.setRealNameAuthType(isAuth);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		Number antiAddctionTime = JsonUtils.getNumber(dataObj, "AntiAddictionTime");
		if(antiAddctionTime != null) {
			loginUser.setAntiAddictionTime(antiAddctionTime.longValue());
		}

		return accResult;
	}
	
	@Override
	protected boolean handleOtherResult(CommonParams commonParams, int resultCode, Pair<String, Object> result, JSONObject dataObject) {
		// Every nonzero code makes handleResponse return true; only 36005 also stores the token.
		if (resultCode == 36005) {
			commonParams.saveAutoLoginToken(getContext(), autoLoginToken);
		}
		
		return true;
	}
}
