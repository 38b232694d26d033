/*
 * create() is the only way to build this request, because the constructor is private. buildJson
 * supplies the body, and handleResponse copies guest flags, provider credentials and the login
 * list from a successful reply into the SdkConfig singleton. saveConstantSetting then serializes
 * the whole SdkConfig into shared preferences, and the raw reply goes to AccountManager.
 */
package com.baidu.game.publish.base.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.crypto.Base642;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches guest login settings and third-party login config, applies them to SdkConfig and saves
 * them locally. Encrypt type 4, command id 0.
 */
public class GuestConfigRequest extends BaseRequest<Void> {

    private GuestConfigRequest(Context context, String url, CommonParams params) {
        super(context, url, params);
    }

    public static GuestConfigRequest create(Context context) {
        // Always targets the passport URL with the shared CommonParams singleton.
        GuestConfigRequest request = new GuestConfigRequest(context,
                Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
        request.setEncryptType(4);
        request.setAction((short) 0);
        return request;
    }

    /**
     * SdkConfig and everything it references must be Serializable. Otherwise writeObject throws
     * NotSerializableException, an IOException, which is printed, and nothing is stored under
     * ConstantSetting.
     */
    private void saveConstantSetting() {
        if (SdkConfig.getInstance() != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(SdkConfig.getInstance());
                // Base64 turns the binary Java serialization into text, because it is stored with
                // setString.
                String settingString = new String(Base642.encode(baos.toByteArray()));
                SharedPrefsStore.getInstance(getContext()).setString("ConstantSetting",
                        settingString);
                baos.close();
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The body holds only request-specific fields; the CommonParams argument is not read here.
     */
    @Override
    protected JSONObject buildJson(CommonParams parameter) throws JSONException {
        JSONObject json = new JSONObject();

        // 本地游客首次登录时附带isGuestFirstLogin、cpId和userName
        boolean nativeGuest = SharedPrefsStore.getInstance(getContext()).getBoolean(
                "nativeGuest");
        // The first-login fields need all of these: the nativeGuest flag is set, and the saved
        // user is a guest with no access token but a non-empty cp uid. For example, a stored guest
        // that already has a token sends only accountTypePrefer.
        if (nativeGuest) {
            LoginUser user = LoginUser.readSaved(getContext());
            if (user != null && user.isGuest() && TextUtils.isEmpty(user.getAccessToken())
                    && !TextUtils.isEmpty(user.getCpUid())) {
                json.put("isGuestFirstLogin", "true");
                json.put("cpId", user.getCpUid());
                json.put("userName", user.getDisplayName());
            }
        }

        // Sent every time, as the decimal string of AccountHelper.accountType, whether or not the
        // guest fields were added.
        json.put("accountTypePrefer", String.valueOf(AccountHelper.accountType));

        return json;
    }

    @Override
    protected boolean handleResponse(CommonParams params, int state, Pair<String, Void> pair,
                                    JSONObject response) {
        // The base class handles the state first. Config is applied only for state 0, and the
        // method returns true in every case.
        super.handleResponse(params, state, pair, response);
        if (state == 0) {

            // optJSONObject returns null for a missing key or a non-object value, so each section
            // of the reply is optional.
            JSONObject sdkGuestConfigJson = response.optJSONObject("sdk_guest_config");
            // When this object is present, all seven guest settings are written, even those whose
            // keys are missing, using whatever JsonUtils.getString returns for them.
            if (sdkGuestConfigJson != null) {
                String show_login_default = JsonUtils.getString(sdkGuestConfigJson,
                        "show_login_default");
                String support_guest = JsonUtils.getString(sdkGuestConfigJson, "support_guest");
                String regist_default = JsonUtils.getString(sdkGuestConfigJson, "regist_default");
                String upgrade_default = JsonUtils.getString(sdkGuestConfigJson, "upgrade_default");
                String allow_guest_pay = JsonUtils.getString(sdkGuestConfigJson, "allow_guest_pay");
                String dont_need_notify_cp = JsonUtils.getString(sdkGuestConfigJson,
                        "dont_need_notify_cp");
                String gray_mode = JsonUtils.getString(sdkGuestConfigJson, "gray_mode");

                // Gray mode is on only for the exact string "1"; "0", "true" and any other value
                // turn it off.
                SdkConfig.getInstance().setGrayMode("1".equals(gray_mode)); // 获得灰度模式
                SdkConfig.getInstance().setShowLoginDefault(show_login_default);
                SdkConfig.getInstance().setSupportGuest(support_guest);
                SdkConfig.getInstance().setRegistDefault(regist_default);
                SdkConfig.getInstance().setUpgradeDefault(upgrade_default);
                SdkConfig.getInstance().setAllowGuestPay(allow_guest_pay);
                SdkConfig.getInstance().setDontNeedNotifyCp(dont_need_notify_cp);
            }

            JSONObject sdkConfigJson = response.optJSONObject("appSdkConfig");
            if (sdkConfigJson != null) {
                JSONObject androidJson = sdkConfigJson.optJSONObject("android");
                // Each provider block below is applied only when its object exists, so a reply
                // without a wechat entry leaves the earlier WeChat values in SdkConfig.
                if (androidJson != null) {
                    String google_clientId = null;
                    String line_channelId = null;
                    String appsflyer_appsFlyerDevKey = null;
                    String qq_clientId = null;
                    String qq_clientSecret = null;
                    String wechatAppid = null;
                    String wechatSecret = null;

                    JSONObject google_clientId_json = androidJson.optJSONObject("google");
                    if (google_clientId_json != null) {
                        google_clientId = JsonUtils.getString(google_clientId_json, "clientId");
                        SdkConfig.getInstance().setGoogleClientId(google_clientId);
                    }

                    JSONObject line_channelId_json = androidJson.optJSONObject("line");
                    if (line_channelId_json != null) {
                        line_channelId = JsonUtils.getString(line_channelId_json, "channelId");
                        SdkConfig.getInstance().setLineChannelId(line_channelId);
                    }

                    JSONObject appsflyer_appsFlyerDevKey_json = androidJson.optJSONObject("appsflyer");
                    if (appsflyer_appsFlyerDevKey_json != null) {
                        appsflyer_appsFlyerDevKey = JsonUtils.getString(
                                appsflyer_appsFlyerDevKey_json, "appsFlyerDevKey");
                        SdkConfig.getInstance().setAppsFlyerDevKey(appsflyer_appsFlyerDevKey);
                    }

                    JSONObject qqJson = androidJson.optJSONObject("qq");
                    if (qqJson != null) {
                        qq_clientId = JsonUtils.getString(qqJson, "clientId");
                        SdkConfig.getInstance().setQqAppId(qq_clientId);

                        qq_clientSecret = JsonUtils.getString(qqJson, "clientSecret");
                        SdkConfig.getInstance().setQqAppSecret(qq_clientSecret);
                    }

                    JSONObject wechatJson = androidJson.optJSONObject("wechat");
                    if (wechatJson != null) {
                        // The WeChat keys are lower-case appid and secret, unlike the clientId
                        // names the other providers use.
                        wechatAppid = JsonUtils.getString(wechatJson, "appid");
                        SdkConfig.getInstance().setWeChatAppId(wechatAppid);

                        wechatSecret = JsonUtils.getString(wechatJson, "secret");
                        SdkConfig.getInstance().setWeChatAppSecret(wechatSecret);
                    }
                }
            }

            JSONObject loginListJson = response.optJSONObject("loginList");
            if (loginListJson != null) {
                // Only the android entry of loginList is kept, as a single string; entries for
                // other platforms are ignored.
                String loginList = JsonUtils.getString(loginListJson, "android");
                SdkConfig.getInstance().setLoginList(loginList);
            }
            // SdkConfig is saved after all fields are applied, so the stored copy includes this
            // response. The whole response JSON is then passed to AccountManager.
            saveConstantSetting();
            saveAccountConfig(response);
        }

        return true;
    }

    // 用于存储后台返回的Config信息
    private void saveAccountConfig(JSONObject jsonObject) {
        AccountManager.applyGuestLoginResult(getContext(), jsonObject);
    }
}
