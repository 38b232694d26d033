/*
 * Holds one real-name verification result and converts it to and from a JSON string for local
 * caching. The request classes fill it through setters; AuthenticateFlow stores the toJson output
 * with BdpPrefs, and fromJson reads such a string back using the same keys.
 */
package com.baidu.game.publish.base.operation.authenticate.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResult {
    private String oauthId;
    private String isRealNameAuth;
    private String enterCashier;
    private String authUrl;
    private String authInfo;
    private String antiAddictionTime;
    private int authVer;
    /**
     * Defaults to 0 and is not written by toJson, so a result rebuilt by fromJson reports 0.
     */
    private int cashierNeedAuthenticate = 0;

    /**
     * Returns null for an empty string, unparseable JSON or a missing BaiduOauthID, since
     * getString throws and the exception is caught; the other keys are optional and fall back to
     * an empty string or 0.
     */
    public static AuthResult fromJson(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            AuthResult authResult = new AuthResult();
            authResult.oauthId = json.getString("BaiduOauthID");
            authResult.authVer = json.optInt("realNameAuthVer");
            authResult.isRealNameAuth = json.optString("IsRealNameAuth");
            authResult.enterCashier = json.optString("IsEnterCashier");
            authResult.authUrl = json.optString("RealNameAuthUrl");
            authResult.authInfo = json.optString("AuthInfo");
            authResult.antiAddictionTime = json.optString("AntiAddictionTime");
            return authResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public void setOauthId(String oauthId) {
        this.oauthId = oauthId;
    }

    public void setAuthVer(int authVer) {
        this.authVer = authVer;
    }

    public void setEnterCashier(String enterCashier) {
        this.enterCashier = enterCashier;
    }

    public String getEnterCashier() {
        return enterCashier;
    }

    public void setRealName(String realName) {

    }

    public void setIdCard(String cardID) {

    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getIsRealNameAuth() {
        return isRealNameAuth;
    }

    public String getAntiAddictionTime() {
        return antiAddictionTime;
    }

    public String getOauthId() {
        return oauthId;
    }

    public String getAuthInfo() {return authInfo;}

    public int getCashierNeedAuthenticate() {
        return cashierNeedAuthenticate;
    }

    public void setCashierNeedAuthenticateForce(int i) {
    }

    public void setAuthUrl(String url) {
        this.authUrl = url;
    }

    public void setIsRealNameAuth(String isRealNameAuth){
        this.isRealNameAuth = isRealNameAuth;
    }

    public void setCashierNeedAuthenticate(int cashierNeedAuth) {
        this.cashierNeedAuthenticate = cashierNeedAuth;
    }

    public String toJson() {
        // Without IsRealNameAuth nothing is serialized and null is returned, so BdpPrefs receives
        // null for such a result.
        if (TextUtils.isEmpty(this.isRealNameAuth)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            // JSONObject.put with a null value removes the key, so unset fields are left out and
            // later read back by fromJson as empty strings.
            json.put("BaiduOauthID", this.oauthId);
            json.put("realNameAuthVer", this.authVer);
            json.put("IsRealNameAuth", this.isRealNameAuth);
            json.put("IsEnterCashier", this.enterCashier);
            json.put("RealNameAuthUrl", this.authUrl);
            json.put("AuthInfo", this.authInfo);
            json.put("AntiAddictionTime", antiAddictionTime);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
