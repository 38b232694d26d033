/*
 * Sends an identity-verification request, with a user id and a verify code taken from a
 * caller-supplied map, to the passport endpoint. newInstance sets encryption type 4, action 52 and
 * the map. handleResponse turns the server status into an "ok" marker plus the server's Result
 * string, or into the Result string alone with false.
 */
package com.baidu.game.publish.base.account.passport;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityVerifyRequest extends BaseRequest<String> {

  /**
   * Only the "bdUid" and "idVerifyCode" entries are read. Other keys in the map are ignored.
   */
  private HashMap<String, Object> params;

  protected IdentityVerifyRequest(Context context, String url, CommonParams params) {
    super(context, url, params);
  }

  public static IdentityVerifyRequest newInstance(Activity activity, HashMap<String, Object> params) {
    IdentityVerifyRequest request = new IdentityVerifyRequest(activity, Constant.BDPLATFORM_PASSPORT_URL,
        CommonParams.getInstance());
    request.setEncryptType(4);
    request.setAction((short) 52);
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
  protected JSONObject buildJson(CommonParams propertyInfo) throws JSONException {
    JSONObject contentJso = new JSONObject();
    // A key missing from the map gives null here, and org.json's put with a null value leaves that
    // key out of the body.
    contentJso.put("bdUid", this.params.get("bdUid"));
    contentJso.put("idVerifyCode", this.params.get("idVerifyCode"));
    return contentJso;
  }

  @Override
  protected boolean handleResponse(CommonParams propertyInfo, int status, Pair<String, String> result, JSONObject bodyJson) {
    super.handleResponse(propertyInfo, status, result, bodyJson);
    Logger.debug("resultCode:" + status);
    Logger.debug("object:" + bodyJson);
    // Statuses 0, 53000 and 53005 are handled the same way: first becomes "ok", second gets the
    // Result string, and true is returned. If Result is missing, second stays as it was and only
    // an error is logged.
    if (status == 0) {
      result.first = "ok";
      try {
        result.second = bodyJson.getString("Result");
      } catch (JSONException e) {
        Logger.error("userName is error:" + e.getMessage());
      }
      return true;
    } else if (status == 53000) {
      result.first = "ok";
      try {
        result.second = bodyJson.getString("Result");
      } catch (JSONException e) {
        Logger.error("Result is error:" + e.getMessage());
      }
      return true;
    } else if (status == 53005) {
      result.first = "ok";
      try {
        result.second = bodyJson.getString("Result");
      } catch (JSONException e) {
        Logger.error("Result is error:" + e.getMessage());
      }
      return true;
    }
    // For any other status, the Result text goes into first, not second, and the method returns
    // false.
    try {
      result.first = bodyJson.getString("Result");
    } catch (JSONException e) {
      Logger.error("Result is error:" + e.getMessage());
    }
    return false;
  }

}
