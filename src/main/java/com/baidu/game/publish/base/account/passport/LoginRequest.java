/*
 * Performs the passport login, action 72 with encryption type 4. It sends the login type, the
 * login data and a device zid, and it turns the server reply into an auto-login token on the
 * LoginUser. Callers may set verifyState before the request runs, because buildJson reads it to
 * choose the zid status code and to fill the IsVerify field. verifyAccount rejects a reply that
 * lacks any one of the three required fields.
 */
package com.baidu.game.publish.base.account.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.AppInitHelper;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseLoginRequest {

  private String loginType;
  private String loginData;
  /**
   * Public so callers can set it after newInstance. A value of 0 means the request is not a
   * verification login.
   */
  public int verifyState = 0;

  private LoginRequest(Context context, String url, CommonParams params) {
    super(context, url, params);
  }

  public static LoginRequest newInstance(Context context, String loginType, String accessToken) {
    LoginRequest request = new LoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
    request.setEncryptType(4);
    request.setAction((short) 72);
    request.loginType = loginType;
    request.loginData = accessToken;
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
  protected JSONObject buildJson(CommonParams propertyInfo) throws JSONException {
    JSONObject contentJso = new JSONObject();
    contentJso.put("loginType", this.loginType);
    contentJso.put("loginData", this.loginData);
    String zid = null;
    int statusCode = 0;
    // Status code sent to getZid: verifyState 0 gives 20021, and any other value gives verifyState
    // + 20023 (for example, 1 gives 20024 and 2 gives 20025).
    if (verifyState == 0) {
      statusCode = 20021;
    } else {
      statusCode = verifyState + 20023;
    }
    // In both branches the zid comes from AppInitHelper.getZid, called with the login data and the
    // computed status code.
    if (verifyState == 0) {
      String deviceId = AppInitHelper.getZid(getContext(), loginData, statusCode, null);
      zid = deviceId;
    } else {
      AppInitHelper.ZidResult result = null;
      if (result != null) {
        zid = result.zid;
      }
      if (TextUtils.isEmpty(zid)) {
        zid = AppInitHelper.getZid(getContext(), loginData, statusCode, null);
      }
    }
    contentJso.put("zid", zid);
    contentJso.put("IsVerify", verifyState);
    return contentJso;
  }

  @Override
  protected Pair<Boolean, String> verifyAccount(LoginUser account, JSONObject jsonInfo) {
    // The fields are checked in this order: AccountID, AutoLoginSign, loginType. The first missing
    // or empty one returns false with its absent-field error, and the account is left unchanged.
    super.verifyAccount(account, jsonInfo);
    Pair<Boolean, String> ret = new Pair<Boolean, String>(true, null);
    String localAccountId = JsonUtils.getString(jsonInfo, "AccountID");
    if (TextUtils.isEmpty(localAccountId)) {
      ret.first = false;
      ret.second = getAbsentError("AccountID");
      return ret;
    }

    String autoLoginSign = JsonUtils.getString(jsonInfo, "AutoLoginSign");
    if (TextUtils.isEmpty(autoLoginSign)) {
      ret.first = false;
      ret.second = getAbsentError("AutoLoginSign");
      return ret;
    }

    String localLoginType = JsonUtils.getString(jsonInfo, "loginType");
    if (TextUtils.isEmpty(localLoginType)) {
      ret.first = false;
      ret.second = getAbsentError("loginType");
      return ret;
    }
    // The token combines the three returned fields with the global AccountHelper.accountType.
    AutoLoginToken autoLoginToken = new AutoLoginToken();
    autoLoginToken.setLoginType(localLoginType);
    autoLoginToken.setType(AccountHelper.accountType);
    autoLoginToken.setUid(localAccountId);
    autoLoginToken.setSign(autoLoginSign);

    String displayName = JsonUtils.getString(jsonInfo, "DisplayName"); // 设置解析出来的用户名
    account.setLocalAccountName(displayName);
    account.setAutoLoginToken(autoLoginToken);
    return ret;
  }
}
