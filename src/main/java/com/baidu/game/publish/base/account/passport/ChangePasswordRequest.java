/*
 * Sends a password operation (action 77) to the passport URL. optType picks which entries of the
 * caller's params map go into the body. Types 100, 200 and 300 each send a different set of
 * fields. For type 300, create also records the current login user's account id, so that type
 * needs a logged-in user. handleResponse treats codes 0, 30, 31 and 32 as success and any other
 * code as failure, with the server's Result text as the message.
 */
package com.baidu.game.publish.base.account.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest extends BaseRequest<String> {
	/**
	 * buildJson handles the values 100, 200 and 300; any other value sends only pwdOptType.
	 */
	private int optType;
	private HashMap<String, Object> params;
	private String accountId;
	
	protected ChangePasswordRequest(Context context, String url,
			CommonParams commonParams) {
		super(context, url, commonParams);
	}
	
	public static ChangePasswordRequest create(Activity activity,int optType,HashMap<String, Object> params) {
		ChangePasswordRequest request = new ChangePasswordRequest(activity, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
		request.setEncryptType(4);
		request.setAction((short) 77);
		request.optType = optType;
		request.params = params;
			
		if (optType == 300) {
			// Captured when the request is created, not when it is sent.
			request.accountId = AccountManager.getInstance().getLoginUser().getAccountId();
		}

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
		jsonObject.put("pwdOptType", optType);
		if (optType == 100) {
			// Type 100 always sends the country code "+86".
			jsonObject.put("mobileCc","+86");
			// A missing map entry gives null, and org.json's put then drops the key instead of
			// sending it.
			jsonObject.put("userPhoneNo", params.get("userPhoneNo"));
			jsonObject.put("smsCode", params.get("smsCode"));
		} else if (optType == 200) {
			jsonObject.put("userName", params.get("userName"));
			jsonObject.put("userPhoneNo", params.get("userPhoneNo"));
			jsonObject.put("newPwd", params.get("newPwd"));
		} else if (optType == 300) {
			jsonObject.put("accountId", accountId);
			jsonObject.put("oldPwd", params.get("oldPwd"));
			jsonObject.put("newPwd", params.get("newPwd"));
		}
		return jsonObject;
	}
	
	@Override
	protected boolean handleResponse(CommonParams commonParams, int errorno, Pair<String, String> result,
			JSONObject dataObject) {
		super.handleResponse(commonParams, errorno, result, dataObject);
		Logger.debug("resultCode:"+errorno);
		Logger.debug("object:"+dataObject);
		if (errorno == 0) {
			result.first = "ok";
			// On code 0, result.second is the returned userName only for types 100 and 300; type
			// 200 leaves it null. A missing userName is only logged, and the result stays "ok".
			if (optType == 100 || optType == 300) {
				try {
					String userName = dataObject.getString("userName");
					result.second = userName;
				} catch (JSONException e) {
					Logger.error("userName is error:" + e.getMessage());
				}
			}
		} else if (errorno == 30) {
			result.first = "ok";
			try {
				String newPwd = dataObject.getString("Result");
				result.second = newPwd;
			} catch (JSONException e) {
				Logger.error("Result is error:" + e.getMessage());
			}
		} else if (errorno == 31) {
			result.first = "ok";
			try {
				String cellPhoneNo = dataObject.getString("Result");
				result.second = cellPhoneNo;
			} catch (JSONException e) {
				Logger.error("Result is error:" + e.getMessage());
			}
		} else if (errorno == 32) {
			result.first = "ok";
			try {
				String smsCode = dataObject.getString("Result");
				result.second = smsCode;
			} catch (JSONException e) {
				Logger.error("Result is error:" + e.getMessage());
			}
		} else {
			// On failure, the Result text becomes result.first. If it is absent, result.first
			// keeps what the base handler set, and the method returns false either way.
			try {
				String message = dataObject.getString("Result");
				result.first = message;
			} catch (JSONException e) {
				Logger.error("Result is error:" + e.getMessage());
			}
			return false;
		}
		
		return true;
	}

}
