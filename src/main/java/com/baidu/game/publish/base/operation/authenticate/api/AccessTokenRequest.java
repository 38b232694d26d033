/*
 * Builds the token-based real-name status query and turns its reply into an AuthResult. create
 * fills the access token and From value on a request aimed at the passport URL; buildJson sends
 * them together with the Money amount. handleResponse checks the reply fields, builds the result
 * and updates the logged-in user's verification type, and a missing required field ends parsing
 * with an absent-field error in r.first.
 */
package com.baidu.game.publish.base.operation.authenticate.api;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends BaseRequest<AuthResult> {

    private String accessToken;
    private String from;
    /**
     * Sent as Money; create leaves it at 0, so set it on the returned request to send another
     * amount.
     */
    public int money = 0; //交易钱数

    protected AccessTokenRequest(Context c, String url, CommonParams p) {
        super(c, url, p);
    }

    public static AccessTokenRequest create(Context c, String accessToken, String from) {
        AccessTokenRequest r = new AccessTokenRequest(c, Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
        // Encryption type and action code are fixed for this request; From is passed through as
        // given, and AuthenticateFlow uses "0" or "1".
        r.setEncryptType(4);
        r.setAction((short) 55);
        r.accessToken = accessToken;
        r.from = from;
        return r;
    }

    @Override
    protected JSONObject buildJson(CommonParams commParams) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("From", from);
        body.put("Money", money);
        return body;
    }

    @Override
    protected boolean handleResponse(CommonParams commParams, int ver, Pair<String, AuthResult> r, JSONObject data) {
        // The base handling runs first; extra parsing happens only for ver 0, and for any other
        // ver the method returns true with whatever the base call left in r.
        super.handleResponse(commParams, ver, r, data);
        if (ver == 0) {
            // Five string fields are required and checked in this order; the first empty or
            // missing one is named in the error and false is returned, so later fields are not
            // read.
            String isRealNameAuth = JsonUtils.getString(data, "IsRealNameAuth");
            if (TextUtils.isEmpty(isRealNameAuth)) {
                r.first = getAbsentError("IsRealNameAuth");
                return false;
            }
            String baiduOauthId = JsonUtils.getString(data, "BaiduOauthID");
            if (TextUtils.isEmpty(baiduOauthId)) {
                r.first = getAbsentError("BaiduOauthID");
                return false;
            }
            String authInfo = JsonUtils.getString(data, "AuthInfo");
            if (TextUtils.isEmpty(authInfo)) {
                r.first = getAbsentError("AuthInfo");
                return false;
            }
            String realNameAuthUrl = JsonUtils.getString(data, "RealNameAuthUrl");
            if (TextUtils.isEmpty(realNameAuthUrl)) {
                r.first = getAbsentError("RealNameAuthUrl");
                return false;
            }
            String isEnterCashier = JsonUtils.getString(data, "IsEnterCashier");
            if (TextUtils.isEmpty(isEnterCashier)) {
                r.first = getAbsentError("IsEnterCashier");
                return false;
            }
            AuthResult result = new AuthResult();
            result.setAuthInfo(authInfo);
            result.setOauthId(baiduOauthId);
            result.setIsRealNameAuth(isRealNameAuth);
            // The version comes from local preferences, not from the reply.
            result.setAuthVer(BdpPrefs.getAuthenticateVersion(getContext()));
            result.setAuthUrl(realNameAuthUrl);
            result.setEnterCashier(isEnterCashier);

            Number cashierNeedAuthenticate = JsonUtils.getNumber(data, "CashierNeedAuthenticate");
            // Absent numeric fields default to 0, which AuthenticateFlow treats as no form needed
            // outside the login flow.
            int cashierNeedAuth = cashierNeedAuthenticate != null ? cashierNeedAuthenticate.intValue() : 0;
            Number cashierNeedAuthenticateForce = JsonUtils.getNumber(data, "CashierNeedAuthenticateForce");
            int cashierNeedAuthForce = cashierNeedAuthenticateForce != null ? cashierNeedAuthenticateForce.intValue() : 0;

            result.setCashierNeedAuthenticate(cashierNeedAuth);
            result.setCashierNeedAuthenticateForce(cashierNeedAuthForce);

            LoginUser curUser = AccountManager.getInstance().getLoginUser();
            if (null != curUser) {
                // Parsing also updates the logged-in user's verification type; Integer.parseInt
                // requires IsRealNameAuth to be numeric here.
                curUser.setRealNameAuthType(Integer.parseInt(result.getIsRealNameAuth()));
                if (!TextUtils.isEmpty(result.getAntiAddictionTime())) {
                    curUser.setAntiAddictionTime(Long.parseLong(result.getAntiAddictionTime()));
                }
            }

            // "ok" in r.first marks success for the caller.
            r.first = "ok";
            r.second = result;
        }
        return true;
    }
}
