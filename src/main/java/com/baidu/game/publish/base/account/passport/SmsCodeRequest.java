/*
 * Requests an SMS code for a phone number, sending the access token, country code, number and
 * option to the passport endpoint as action 66 with encryption type 4. Both public factories go
 * through newInstanceInternal. handleResponse only marks status 0 as "ok", and it reports true
 * every time.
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

public class SmsCodeRequest extends BaseRequest<Void> {

  private String accessToken;
  private String mobileNo;
  private String countryCode;
  private String securityCode;
  /**
   * A null value here is what makes buildJson send the default option "2".
   */
  private String option = null;

  private SmsCodeRequest(Context context, String url, CommonParams params) {
    super(context, url, params);
  }

  public static SmsCodeRequest newInstanceForMobile(Context context, String accessToken,
                                                    String mobileNo, String sotpOption) {
    // The country code is fixed at "+86", and the option string is passed through unchanged.
    return newInstanceInternal(context, accessToken, "+86", mobileNo, sotpOption, null);
  }

  @Override
  protected String getDefaultPath() {
    if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
      return Constant.BDPLATFORM_PASSPORT_URL;
    }
    return super.getDefaultPath();
  }

  public static SmsCodeRequest newInstance(Context context, String accessToken,
                                           String countryCode, String mobileNo, String option) {
    // Both public factories pass a null securityCode to newInstanceInternal.
    return newInstanceInternal(context, accessToken, countryCode, mobileNo, option, null);
  }

  private static SmsCodeRequest newInstanceInternal(Context context, String accessToken,
                                                    String countryCode, String mobileNo, String option, String securityCode) {
    SmsCodeRequest request = new SmsCodeRequest(context, Constant.BDPLATFORM_PASSPORT_URL,
        CommonParams.getInstance());
    request.setEncryptType(4);
    request.setAction((short) 66);
    request.countryCode = countryCode;
    request.accessToken = accessToken;
    request.mobileNo = mobileNo;
    request.option = option;
    request.securityCode = securityCode;
    return request;
  }

  @Override
  protected JSONObject buildJson(CommonParams propertyInfo) throws JSONException {
    JSONObject contentJso = new JSONObject();
    contentJso.put("AccessToken", this.accessToken);
    contentJso.put("cc", this.countryCode);
    contentJso.put("mobileNo", this.mobileNo);
    // With a null option, "2" is sent and no SecurityCode field is added. With a given option,
    // SecurityCode is added too, but because both factories pass null for it, put leaves the key
    // out.
    if (option == null) {
      contentJso.put("option", "2");
    } else {
      contentJso.put("option", option);
      contentJso.put("SecurityCode", securityCode);
    }
    return contentJso;
  }

  @Override
  protected boolean handleResponse(CommonParams propertyInfo, int status, Pair<String, Void> result, JSONObject bodyJson) {
    // Returns true for every status. Only status 0 sets result.first to "ok".
    super.handleResponse(propertyInfo, status, result, bodyJson);
    if (status == 0) {
      result.first = "ok";
    }

    return true;
  }

}
