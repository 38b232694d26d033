/*
 * Phone verification sent as a login request (action 73). The body carries the access token,
 * number, code, country code, a zid fetched for the operation type, and verifyType as IsVerify. A
 * successful reply goes through BaseLoginRequest's full login handling. verifyAccount gives the
 * LoginUser a new AutoLoginToken of AccountHelper.accountType with login type "tel", so the base
 * handler then also requires HasEmail_91. verifyType is a public field and has to be set before
 * the body is built.
 */
package com.baidu.game.publish.base.account.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.AppInitHelper;
import com.baidu.game.publish.base.utils.AppInitHelper.ZidResult;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerifyRequest extends BaseLoginRequest {
	private String countryCode;
	private String accessToken;
	private String verifyCode;
	private String mobileNo;
	/**
	 * The current user's account id, read in create; it is also used to fetch the zid.
	 */
	private String accountId;
	// 作为 IsVerify 上传，并决定获取 zid 时的操作类型
	public int verifyType = 0;
	
	private MobileVerifyRequest(Context context, String url, CommonParams commonParams) {
		super(context, url, commonParams);
	}

	public static MobileVerifyRequest create(Context context, String loginOrReLoginToken,
			String countryCode, String mobileNo, String verifyCode) {
		MobileVerifyRequest request = new MobileVerifyRequest(context, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
		LoginUser mLoginUser = AccountManager.getInstance().getLoginUser();
		String accountId = mLoginUser.getAccountId();
		request.setEncryptType(4);
		request.setAction((short) 73);
		request.countryCode = countryCode;
		request.accessToken = loginOrReLoginToken;
		request.mobileNo = mobileNo;
		request.verifyCode = verifyCode;
		request.accountId = accountId;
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
		jsonObject.put("AccessToken", accessToken);
		jsonObject.put("mobileNo", mobileNo);
		jsonObject.put("code", verifyCode);
		jsonObject.put("cc", countryCode);
		int optType;
		// The operation type comes from verifyType: 0 gives 20021, and any other value adds 20023,
		// so 1 gives 20024 and 2 gives 20025.
		if (verifyType == 0) {
			optType = 20021;
		} else {
			optType = verifyType + 20023;
		}

		String zid = null;
		Context context = getContext();
		if (verifyType == 0) {
			// Fetches the zid for this account and operation type.
			zid = AppInitHelper.getZid(context, accountId, optType, null);
		} else {
			ZidResult result = null;
			if (result != null) {
				zid = result.zid;
			}
			if (TextUtils.isEmpty(zid)) {
				zid = AppInitHelper.getZid(context, accountId, optType, null);
			}
		}
		// A null zid drops the key from the body.
		jsonObject.put("zid", zid);
		jsonObject.put("IsVerify", verifyType);

		return jsonObject;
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
		// Type and login type are fixed here instead of copied from an earlier token. Unlike the
		// auto-login variants, this sets no local account name and does not call autoLogin.
		autoLoginToken.setType(AccountHelper.accountType);
		autoLoginToken.setUid(accountId);
		autoLoginToken.setSign(sign);
		autoLoginToken.setLoginType("tel");
		loginUser.setAutoLoginToken(autoLoginToken);
		return accResult;
	}
}
