/*
 * Sends one access token to the passport endpoint and reports success in the result pair.
 * newInstance is the only way to build it; it fixes encryption type 4, action 9 and the token. The
 * overridden hooks then give BaseRequest the path, the JSON body and the response handling.
 */
package com.baidu.game.publish.base.account.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends BaseRequest<Void> {

  private String accessToken;

  private AccessTokenRequest(Context context, String url,
                             CommonParams params) {
    super(context, url, params);
  }

  public static AccessTokenRequest newInstance(Context context, String accessToken) {
    AccessTokenRequest request = new AccessTokenRequest(context, Constant.BDPLATFORM_PASSPORT_URL,
        CommonParams.getInstance());
    request.setEncryptType(4);
    request.setAction((short) 9);
    request.accessToken = accessToken;
    return request;
  }

  @Override
  protected String getDefaultPath() {
    // The superclass path is used only when the passport URL constant is null or empty.
    if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
      return Constant.BDPLATFORM_PASSPORT_URL;
    }
    return super.getDefaultPath();
  }

  @Override
  protected JSONObject buildJson(CommonParams propertyInfo) throws JSONException {
    JSONObject contentJso = new JSONObject();
    contentJso.put("AccessToken", this.accessToken);
    return contentJso;
  }

  @Override
  protected boolean handleResponse(CommonParams propertyInfo, int status, Pair<String, Void> result, JSONObject bodyJson) {
    // Always returns true, whatever the status. Only status 0 writes "ok" into result.first; any
    // other status leaves first as the superclass call left it.
    super.handleResponse(propertyInfo, status, result, bodyJson);
    if (status == 0) {
      result.first = "ok";
    }

    return true;
  }
}
