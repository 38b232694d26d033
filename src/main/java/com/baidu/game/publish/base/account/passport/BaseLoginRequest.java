/*
 * Shared response handling for the passport login requests. The final handleResponse validates the
 * common login fields, builds a LoginUser, lets the subclass's verifyAccount add its token and
 * checks, then saves the user and reports success. Subclasses supply the request body and override
 * verifyAccount. They may also override handleOtherResult for nonzero codes and setSuccessResult
 * for what the caller receives. Order matters: loginType is set on the LoginUser before
 * verifyAccount, because subclasses copy it into the new token, and verifyAccount must attach a
 * token before the HasEmail_91 check reads its type.
 */
package com.baidu.game.publish.base.account.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

class BaseLoginRequest extends BaseRequest<Object> {
	
	// default: true;
	private boolean persistUser = true;
	
	protected BaseLoginRequest(Context context, String url, CommonParams commonParams) {
		super(context, url, commonParams);
	}
	
	@Override
	protected final boolean handleResponse(CommonParams commonParams, int resultCode, Pair<String, Object> result,
			JSONObject dataObj) {
		
		super.handleResponse(commonParams, resultCode, result, dataObj);
		// Code 80031 counts as handled. result.second then holds the raw JSONObject, not a
		// LoginUser.
		if (resultCode == 80031) {
			result.first = "安全验证不通过";
			result.second = dataObj;
			return true;
		}
		
		// Other nonzero codes go to handleOtherResult, and its boolean is returned. result.first
		// keeps whatever the base handler set.
		if (resultCode != 0) {
			if (!handleOtherResult(commonParams, resultCode, result, dataObj))
				return false;

			return true;
		}
		
		// Uid, HasPhoneNum, AccessToken and IsGuest are required. A missing one ends the call with
		// getAbsentError and false. The other fields may be absent.
		String uid = JsonUtils.getString(dataObj, "Uid");
		if (TextUtils.isEmpty(uid)) {
			result.first = getAbsentError("Uid");
			return false;
		}

		String userName = JsonUtils.getString(dataObj, "UserName");
		String dispName = JsonUtils.getString(dataObj, "DisplayName");
		Boolean rigister = JsonUtils.getBoolean(dataObj, "rigister");		
		String accountId = JsonUtils.getString(dataObj, "AccountID");
		String loginType = JsonUtils.getString(dataObj, "loginType");
		
		String hasPhoneNum = JsonUtils.getString(dataObj, "HasPhoneNum");
		if (TextUtils.isEmpty(hasPhoneNum)) {
			result.first = getAbsentError("HasPhoneNum");
			return false;
		}
		
		String accessToken = JsonUtils.getString(dataObj, "AccessToken");
		if (TextUtils.isEmpty(accessToken)) {
			result.first = getAbsentError("AccessToken");
			return false;
		}
		
		String baiduAccessToken = JsonUtils.getString(dataObj, "Baidu_AccessToken");
		String baiduOauthId = JsonUtils.getString(dataObj, "BaiduOauthID");
		
		String ueda = JsonUtils.getString(dataObj, "Ueda");
		
		LoginUser loginUser = new LoginUser();
		loginUser.setCpUid(uid);
		loginUser.setAccountId(accountId);
		loginUser.setAccountName(userName);
		loginUser.setDisplayName(dispName);
		try {
			// Any nonzero integer means true: "0" gives false, "1" gives true, and "yes" gives a
			// format error.
			loginUser.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
		} catch (NumberFormatException e) {
			result.first = getFormatError("HasPhoneNum");
			return false;
		}
		loginUser.setAccessToken(accessToken);
		// 统一账号相关
		loginUser.setBaiduAccessToken(baiduAccessToken);
		loginUser.setBaiduOauthUid(baiduOauthId);
		LoginUser oldLoginUser = LoginUser.readSaved(getContext());
		// Login type comes from the response first, then from the saved user, and otherwise
		// defaults to "tel".
		if(!TextUtils.isEmpty(loginType)){
			loginUser.setLoginType(loginType);
		}else if(oldLoginUser != null){
			loginUser.setLoginType(oldLoginUser.getLoginType());
		}else{
			loginUser.setLoginType("tel");
		}
		if(!TextUtils.isEmpty(ueda)){
			loginUser.setUeda(ueda);
		}
		
		// 判断玩家属于准游客还是正式游客
		String isGuest = JsonUtils.getString(dataObj, "IsGuest");
		if (TextUtils.isEmpty(isGuest)) {
			result.first = getAbsentError("IsGuest");
			return false;
		}
		
		try {
			int isGuestIntvl = Integer.parseInt(isGuest);
			loginUser.setGuest(isGuestIntvl != 0);
		} catch (NumberFormatException e) {
			result.first = getFormatError("IsGuest");
			return false;
		}
		
		// user register state
		if (rigister != null) {
			loginUser.setRegister(rigister);
		}
		
		String IsGuestForbid = JsonUtils.getString(dataObj, "IsGuestForbid");
		// The value goes into the static SdkConfig.defaultChannel. An empty value or the literal
		// text "null" clears it.
		if (TextUtils.isEmpty(IsGuestForbid) || "null".equals(IsGuestForbid)) {
			SdkConfig.defaultChannel = null;
		}else {
			SdkConfig.defaultChannel = IsGuestForbid;
		}
		
		// 游客的显示名和用户名只保留显示名的后8位
		if (loginUser.isGuest() && !TextUtils.isEmpty(dispName) && dispName.length() > 8) {
			String newShowName = dispName.substring(dispName.length() - 8);
			loginUser.setDisplayName(newShowName);
			loginUser.setAccountName(newShowName);
		}

		// This runs only after the common fields are in place. A false first aborts the login with
		// the subclass's message.
		Pair<Boolean, String> accResult = verifyAccount(loginUser, dataObj);
		if (!accResult.first) {
			result.first = accResult.second;
			return false;
		}
		
		// Reads the token that verifyAccount attached. Only for AccountHelper.accountType is
		// HasEmail_91 required, and a nonzero value sets hidden.
		if (loginUser.getAutoLoginToken().getType() == AccountHelper.accountType) {
			String hasEmail91 = JsonUtils.getString(dataObj, "HasEmail_91");
			if (TextUtils.isEmpty(hasEmail91)) {
				result.first = getAbsentError("HasEmail_91");
				return false;
			}
			try {
				int hasEmail = Integer.parseInt(hasEmail91);
				loginUser.setHidden(hasEmail != 0);
			} catch (NumberFormatException e) {
				result.first = getFormatError("HasEmail_91");
				return false;
			}
		}
		
		if (persistUser) {
			saveLoginUser(commonParams, loginUser);
			
			commonParams.onLoginSuccess(getContext(), loginUser);
		}
		
		// Runs whether or not persistUser is set.
		loginUser.saveAutoLogin(getContext());
		
		setSuccessResult(commonParams, resultCode, result, loginUser, dataObj);
		return true;
	}

	@Override
	protected String getDefaultPath() {
		// Uses the passport URL when it is non-empty, otherwise the base path.
		if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
			return Constant.BDPLATFORM_PASSPORT_URL;
		}
		
		return super.getDefaultPath();
	}

	/**
	 * By default every other result code counts as handled.
	 */
	protected boolean handleOtherResult(CommonParams commonParams, int dataObj,
			Pair<String, Object> result, JSONObject dataObject) {
		return true;
	}
	
	/**
	 * Default success result is "ok" with the LoginUser as data.
	 */
	protected void setSuccessResult(CommonParams commonParams, int resultCode,
			Pair<String, Object> result, Object data, JSONObject dataObject) {
		result.first = "ok";
		result.second = data;
	}
	
	private void saveLoginUser(CommonParams commonParams, LoginUser loginUser) {
		// save login User
		commonParams.saveLoginUser(getContext(), loginUser);
	}
	
	/**
	 * Overrides return (true, null) to continue, or (false, message) to fail the login with that
	 * message.
	 */
	protected Pair<Boolean, String> verifyAccount(LoginUser loginUser, JSONObject dataObj) {
		return null;
	}
}
