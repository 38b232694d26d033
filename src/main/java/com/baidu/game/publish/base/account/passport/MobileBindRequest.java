/*
 * Sends a phone binding request (action 75). create captures the access token, country code,
 * number, operation type, SMS code and the current user's account id. On result 0, the in-memory
 * login user is marked as having a phone number. If the formatted number differs from the display
 * name, it becomes the display name and the user is saved through AccountHelper. Nonzero codes
 * leave result.first untouched but still return true, so callers tell success by the "ok" string.
 */
package com.baidu.game.publish.base.account.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileBindRequest extends BaseRequest<Void> {
	private String countryCode;
	private String accessToken;
	private Integer optType;
	private String smsCode;
	private String mobileNo;
	private String accountId;
	
	private MobileBindRequest(Context context, String url, CommonParams commonParams) {
		super(context, url, commonParams);
	}
	
	public static MobileBindRequest create(Context context, String loginOrReLoginToken,
			String countryCode, String mobileNo, Integer optType, String smsCode) {
		MobileBindRequest request = new MobileBindRequest(context, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
			
			// create needs a current login user; its account id is read here, once.
			LoginUser mLoginUser = AccountManager.getInstance().getLoginUser();
			String accountId = mLoginUser.getAccountId();
			request.setEncryptType(4);
			request.setAction((short) 75);
			request.countryCode = countryCode;
			request.accessToken = loginOrReLoginToken;
			request.mobileNo = mobileNo;
			request.optType = optType;
			request.smsCode = smsCode;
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
		jsonObject.put("cc", countryCode);
		jsonObject.put("mobileNo", mobileNo);
		// A null optType drops the key from the body.
		jsonObject.put("optType", optType);
		jsonObject.put("smsCode", smsCode);
		jsonObject.put("accountId", accountId);
		return jsonObject;
	}
	
	@Override
	protected boolean handleResponse(CommonParams commonParams, int errorno, Pair<String, Void> result,
			JSONObject dataObject) {
		super.handleResponse(commonParams, errorno, result, dataObject);
		if (errorno == 0) {
			LoginUser loginUser = AccountManager.getInstance().getLoginUser();
			if (loginUser != null) {
				loginUser.setHasPhoneNum(true);
				// The user is saved only when the formatted number changes the display name, so an
				// unchanged name causes no write.
				String newMobileNo = CryptoUtils.formatMobileNo(mobileNo);
				if (!isSameString(newMobileNo, loginUser.getDisplayName())){
					loginUser.setDisplayName(newMobileNo);
					AccountHelper.saveLoginUser(getContext(), loginUser);
				}
			}
			result.first = "ok";
		}
		return true;
	}
	
	/**
	 * Returns false when either string is empty, so an empty display name is always replaced.
	 * Otherwise equal text gives true.
	 */
	private boolean isSameString(String newStr, String oldStr) {
		if(TextUtils.isEmpty(oldStr)) {
			return false;
		}
		if(TextUtils.isEmpty(newStr)) {
			return false;
		}
		if(newStr.length() == oldStr.length()) {
			return newStr.equals(oldStr);
		} else {
			return false;
		}
	}
}
