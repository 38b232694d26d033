/*
 * Builds the passport request sent to the passport URL and interprets the server's reply.
 * buildJson makes a fresh AES key, sends it RSA-encrypted as "Sign", and encrypts each device
 * field with that key through putEncrypted. handleResponse then branches on the result code: 1004
 * with a URL switches the base URL once; 0 stores a session keyed by SessionId, uses the generated
 * key as its IV, and applies the server configuration; 1002 and 1003 update session data. The key
 * field links both halves, so the instance that built the request must handle its response.
 */
package com.baidu.game.publish.base.passport;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConfig;
import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.channel.SessionKeys;
import com.baidu.game.publish.base.session.HeartbeatScheduler;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.crypto.AesCipher;
import com.baidu.game.publish.base.crypto.HexCodec;
import com.baidu.game.publish.base.crypto.RsaCipher;
import com.baidu.game.publish.base.stat.TagReporter;
import com.baidu.game.publish.base.utils.AppStateUtils;
import com.baidu.game.publish.base.utils.BdpPrefs;
import com.baidu.game.publish.base.utils.DisplayUtils;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response payload type is Void, so results reach the caller only through result.first and
 * through changes to shared configuration, preferences and CommonParams.
 */
public class PassportRequest extends BaseRequest<Void> {

    /**
     * Set to true only by the 1004 redirect, 1002 and 1003 branches; a successful code 0 leaves it
     * unchanged.
     */
    private boolean initialized = false;

    /**
     * AES key from AesCipher.generateKey, replaced on every buildJson. It stays null until the
     * first build, so getSessionIv and putEncrypted have no key before then.
     */
    private byte[] key;

    /**
     * Once true, later 1004 responses no longer change the URL and fall through to a plain true
     * return.
     */
    private boolean redirected = false;

    /**
     * Create PassportRequest instance with specified parameters.
     *
     * @param redirected The specified redirection flag.
     */
    public static PassportRequest create(Context context, boolean redirected) {
        // The constructor is private, so this factory is the only way to obtain an instance, and
        // it always applies encrypt type 0 and action 1 on the base request.
        PassportRequest request = new PassportRequest(context, Constant.BDPLATFORM_PASSPORT_URL,
                CommonParams.getInstance());
        request.setEncryptType(0);
        request.setAction((short) 1);
        // Passing the flag in lets a follow-up request made after a redirect refuse a second one.
        request.redirected = redirected;
        return request;
    }

    @Override
    protected String getDefaultPath() {
        // The superclass path is used only when the passport URL constant is null or empty.
        String url = Constant.BDPLATFORM_PASSPORT_URL;
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return super.getDefaultPath();
    }

    public boolean isRedirected() {
        return redirected;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    private PassportRequest(Context context, String url, CommonParams params) {
        super(context, url, params);
    }

    @Override
    protected JSONObject buildJson(CommonParams params) throws JSONException {
        // This must run before any putEncrypted call, which encrypts with this field. Rebuilding
        // the JSON replaces the key, so the response must be handled with the key from the same
        // build. handleResponse stores it in the session and getSessionIv returns it.
        key = generateKey();
        String keyString = new String(key);
        JSONObject obj = new JSONObject();
        Context context = getContext();
        // Used only for the "dpi" field below.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The raw AES key is encrypted with the RSA public key from params and hex-encoded, so the
        // server can recover the key that protects the other fields.
        obj.put("Sign", HexCodec.bytesToHex(RsaCipher.encrypt(params.getRsaPublicKey(getContext()), key)));
        putEncrypted(params, obj, "AppKey", params.getAppKey());
        putEncrypted(params, obj, "IMSI", getImsi(context));
        putEncrypted(params, obj, "IMEI", getImei(context));
        putEncrypted(params, obj, "AdId", getAdId(context));
        putEncrypted(params, obj, "MAC1", getWifiMac(context));
        putEncrypted(params, obj, "MAC", getBtMac(context));
        putEncrypted(params, obj, "OAID", Constant.oaid);
        putEncrypted(params, obj, "ICCID", getIccid(context));
        putEncrypted(params, obj, "MCC", DisplayUtils.getMcc(context));
        putEncrypted(params, obj, "MNC", DisplayUtils.getMnc(context));
        putEncrypted(params, obj, "CUID_ENCRYPT", getCuid(context));
        putEncrypted(params, obj, "device_brand", Build.BRAND);
        putEncrypted(params, obj, "package_name", context.getPackageName());
        putEncrypted(params, obj, "sys_ver", Build.VERSION.RELEASE);
        putEncrypted(params, obj, "netop", DisplayUtils.getNetOperator(context));
        // densityDpi becomes a decimal string before encryption, for example 480 becomes "480".
        putEncrypted(params, obj, "dpi", dm.densityDpi + "");

        //添加账户体系
        obj.put("AccountTypePrefer", String.valueOf(AccountHelper.accountType));
        // This field and the two around it are sent as plain values, not through putEncrypted.
        obj.put("AppVersionName", AppStateUtils.getVersionName(getContext()));
        obj.put("AppVersionCode", AppStateUtils.getVersionCode(getContext()));

        return obj;
    }

    /**
     * Joins every non-empty "scheme" under SdkConfig.sdk_scheme, each followed by '#'. For
     * example, "a", "" and "b" give "a#b#". Preferences are written only after the whole loop and
     * only if the result is non-empty. A non-object element throws, the exception is caught, and
     * nothing is stored.
     */
    private void applySdkSchemes(Context context, JSONObject json) {
        StringBuffer temp = new StringBuffer();
        try {
            json = json.optJSONObject("SdkConfig");
            if (json == null) return;
            JSONArray sdkSchemes = json.optJSONArray("sdk_scheme");
            if (sdkSchemes == null) return;
            for (int i = 0; i < sdkSchemes.length(); i++) {
                JSONObject obj = (JSONObject) sdkSchemes.get(i);
                String localScheme = JsonUtils.getString(obj, "scheme");
                if (!TextUtils.isEmpty(localScheme)) {
                    temp.append(localScheme);
                    temp.append("#");
                }
            }
            String resultScheme = temp.toString();
            if (!TextUtils.isEmpty(resultScheme)) {
                BdpPrefs.setSupportSchemeData(context, resultScheme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing SdkConfig or sdk_perf leaves the setting as it was. Otherwise only Open equal to
     * "1" enables performance logging, and any other value, including an absent one, disables it.
     */
    private void applySdkPerfConfig(CommonParams commonParams, Context context, JSONObject json) {
        try {
            JSONObject sdkConfig = json.optJSONObject("SdkConfig");
            if (sdkConfig == null) return;
            JSONObject sdkPerf = sdkConfig.optJSONObject("sdk_perf");
            if (sdkPerf == null) return;
            if ("1".equals(JsonUtils.getString(sdkPerf, "Open"))) {
                SdkConfig.getInstance().setSupportPerformanceLog(true);
            } else {
                SdkConfig.getInstance().setSupportPerformanceLog(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Ignores its arguments and always sets the flag to true.
     */
    private void applyDefaultSetting(CommonParams commonParams, Context context, JSONObject json) {
        SdkConfig.getInstance().setLoginRelayOnOPSDK(true);
    }

    /**
     * Returns false for a missing, blank or unparsable BackCallUrl. The value is trimmed and must
     * be accepted by java.net.URL before it replaces the base URL through Constant.updateURL.
     */
    private boolean applyBackCallUrl(CommonParams commonParams, Context context, JSONObject json) {
        String url = JsonUtils.getString(json, "BackCallUrl");
        if (url != null) url = url.trim();
        if (TextUtils.isEmpty(url)) return false;
        try {
            new URL(url);
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            return false;
        }
        Constant.updateURL(url);
        return true;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" in the device's default time zone. A value that does not start
     * with that pattern throws ParseException and returns false, leaving the stored server time
     * unchanged.
     */
    private boolean applyServerTime(CommonParams commonParams, JSONObject json) {
        String timeString = JsonUtils.getString(json, "ServerTime");
        if (TextUtils.isEmpty(timeString)) return false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = format.parse(timeString);
            TimeUtils.setServerTime(date.getTime());
            return true;
        } catch (ParseException ex) {
            return false;
        }
    }

    /**
     * Reads ConfigureVersion.BasicConfigVer and stores it only when non-empty; the boolean return
     * only drives a warning in handleResponse.
     */
    private boolean applyBasicConfigVersion(CommonParams commonParams, Context context, JSONObject json) {
        JSONObject configVersion = json.optJSONObject("ConfigureVersion");
        if (configVersion == null) {
            return false;
        }
        String basicConfigVersion = JsonUtils.getString(configVersion, "BasicConfigVer");
        if (!TextUtils.isEmpty(basicConfigVersion)) {
            commonParams.setBasicConfigVersion(context, basicConfigVersion);
            return true;
        }
        return false;
    }

    /**
     * Reads ConfigureVersion.ErrorDescVer and hands it to commonParams.saveLoginState when
     * non-empty.
     */
    private boolean applyErrorDescVersion(CommonParams commonParams, Context context, JSONObject json) {
        JSONObject configVersion = json.optJSONObject("ConfigureVersion");
        if (configVersion == null) {
            return false;
        }
        String errorDescVersion = JsonUtils.getString(configVersion, "ErrorDescVer");
        if (!TextUtils.isEmpty(errorDescVersion)) {
            commonParams.saveLoginState(context, errorDescVersion);
            return true;
        }
        return false;
    }

    /**
     * Reads ConfigureVersion.PayConfigVer and stores it through setPayConfigVersion when
     * non-empty.
     */
    private boolean applyPayConfigVersion(CommonParams commonParams, Context context, JSONObject json) {
        JSONObject configVersion = json.optJSONObject("ConfigureVersion");
        if (configVersion == null) {
            return false;
        }
        String payConfigVersion = JsonUtils.getString(configVersion, "PayConfigVer");
        if (!TextUtils.isEmpty(payConfigVersion)) {
            commonParams.setPayConfigVersion(context, payConfigVersion);
            return true;
        }
        return false;
    }

    /**
     * Any non-empty value counts as success. Text that Integer.valueOf rejects is stored as 0, so
     * "3" stores 3, while "x" or "3 " stores 0 and still returns true.
     */
    private boolean applyRealNameAuthVersion(CommonParams commonParams, Context context, JSONObject json) {
        JSONObject configVersion = json.optJSONObject("ConfigureVersion");
        if (configVersion == null) return false;
        String versionString = JsonUtils.getString(configVersion, "RealNameAuthVer");
        if (!TextUtils.isEmpty(versionString)) {
            int versionValue = 0;
            try {
                versionValue = Integer.valueOf(versionString);
            } catch (Exception ex) {

            }
            BdpPrefs.setAuthenticateVersion(context, versionValue);
            return true;
        }
        return false;
    }

    /**
     * Turns the sdk_91 login entrance on for OpenLogin "1" and off for anything else; a missing
     * SdkConfig or sdk_91 leaves the preference untouched.
     */
    private void applyLoginConfig(CommonParams commonParams, Context context, JSONObject json) {
        try {
            JSONObject sdkConfig = json.optJSONObject("SdkConfig");
            if (sdkConfig == null) return;
            JSONObject sdk91 = sdkConfig.optJSONObject("sdk_91");
            if (sdk91 == null) return;
            if ("1".equals(JsonUtils.getString(sdk91, "OpenLogin"))) {
                BdpPrefs.setOpen91dkLoginEntrance(context, true);

            } else {
                BdpPrefs.setOpen91dkLoginEntrance(context, false);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open and Force are true only for "1". The check-way-login flag is true for every CheckWay
     * value except "2", including a missing one.
     */
    private void applyRealNameAuth(Context context, JSONObject resp) {
        try {
            JSONObject sdkConfig = resp.optJSONObject("SdkConfig");
            if (sdkConfig == null) return;
            JSONObject realNameAuth = sdkConfig.optJSONObject("sdk_RealNameAuth");
            if (realNameAuth == null) return;
            String openStr = JsonUtils.getString(realNameAuth, "Open");
            SdkConfig.getInstance().setRealNameAuthOpen("1".equals(openStr));
            String forceStr = JsonUtils.getString(realNameAuth, "Force");
            SdkConfig.getInstance().setRealNameAuthForce("1".equals(forceStr));
            String checkWayStr = JsonUtils.getString(realNameAuth, "CheckWay");
            SdkConfig.getInstance().setRealNameAuthCheckWayLogin(!"2".equals(checkWayStr));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Constant.Seda changes only when the response carries a non-empty Seda.
     */
    private boolean applySeda(JSONObject json) {
        String seda = JsonUtils.getString(json, "Seda");
        if (TextUtils.isEmpty(seda)) return false;
        Constant.Seda = seda;
        return true;
    }

    @Override
    protected boolean handleResponse(CommonParams commonParams, int absCode, Pair<String, Void> result,
                                     JSONObject resObj) {
        // The superclass handles the response first, and its return value is ignored here.
        super.handleResponse(commonParams, absCode, result, resObj);
        String url = JsonUtils.getString(resObj, "SdkSysBackCallUrl");
        // 1004: the server asks for a one-time redirection to another system URL
        if (absCode == 1004
                && !TextUtils.isEmpty(url)) {
            if (!redirected) {
                Constant.updateURL(url);
                initialized = true;
                redirected = true;
                Logger.info(" sys url redirection.");
                return true;
            }
        }
        if (absCode == 0) {
            // SessionId must be present and encode to exactly 32 UTF-8 bytes. Thirty-two ASCII
            // characters pass, thirty-one fail with a format error, and each multibyte character
            // counts by its byte length.
            String sessionIdString = JsonUtils.getString(resObj, "SessionId");
            if (TextUtils.isEmpty(sessionIdString)) {
                result.first = getAbsentError("SessionId");
                return false;
            }
            byte[] session = null;

            try {
                session = sessionIdString.getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (session == null || session.length != 32) {
                result.first = getFormatError("SessionId");
                return false;
            }
            SessionKeys sessionData = new SessionKeys();
            sessionData.setKey(session);
            // This is the key generated in buildJson for this request, so later traffic in the
            // session uses it.
            sessionData.setIv(key);
            // The session is stored before the config steps run, so a failure in any of them can't
            // undo it.
            commonParams.setSession(getContext(), sessionData);
            result.first = "ok";

            // Flushed only once a session has been saved.
            TagReporter.flush(getContext());

            String notifyUser = JsonUtils.getString(resObj, "GuideUserToBaidu");
            SdkConfig.getInstance().setNeedGuideUserToBaidu("1".equals(notifyUser));
            // The pay URL switch turns on only for PayUrlState "1"; any other or missing value
            // passes false.
            Constant.updatePayURL("1".equals(JsonUtils.getString(resObj, "PayUrlState")));

            Number keepAliveTime = JsonUtils.getNumber(resObj, "KeepAliveTime");
            // The value is used directly as milliseconds. Zero, negative or missing values keep
            // the current heartbeat interval.
            if (keepAliveTime != null && keepAliveTime.longValue() > 0) {

                HeartbeatScheduler.intervalMillis = keepAliveTime.longValue();
            }

            // The results of this call and the next are ignored. The version and time steps below
            // only log a warning on failure, and none of them changes result.first or the return
            // value.
            applyBackCallUrl(commonParams, getContext(), resObj);
            applySeda(resObj);
            if (!applyBasicConfigVersion(commonParams, getContext(), resObj)) {
                Logger.warn("format BasicConfigVer");
            }
            if (!applyServerTime(commonParams, resObj)) {
                Logger.warn("format ServerTime");
            }
            if (!applyErrorDescVersion(commonParams, getContext(), resObj)) {
                Logger.warn("format ErrorDescVer");
            }
            if (!applyPayConfigVersion(commonParams, getContext(), resObj)) {
                Logger.warn("format PayConfigVer");
            }

            if (!applyRealNameAuthVersion(commonParams, getContext(), resObj)) {
                Logger.warn("format RealNameAuthVer");
            }

            // Currently an empty method, so this call has no effect.
            onComplete(commonParams, getContext());
            applyDefaultSetting(commonParams, getContext(), resObj);
            applyLoginConfig(commonParams, getContext(), resObj);
            applySdkPerfConfig(commonParams, getContext(), resObj);
            applyRealNameAuth(getContext(), resObj);
            applySdkSchemes(getContext(), resObj);

        } else if (absCode == 1002) {
            // This local shadows the key field; the session IV is not touched in this branch.
            String key = JsonUtils.getString(resObj, "PubKey");
            if (TextUtils.isEmpty(key)) {
                result.first = getAbsentError("PubKey");
                return false;
            }

            commonParams.updateSessionData(getContext(), key);
            initialized = true;

        } else if (absCode == 1003) {
            // Unlike 1002, this branch needs nothing from the response and passes an empty string.
            commonParams.updateSessionData(getContext(), "");
            initialized = true;
        }

        // Codes other than those handled above also return true, leaving result as the superclass
        // set it.
        return true;
    }

    @Override
    protected byte[] getSessionIv() {
        // Returns the key from the most recent buildJson, the same value handleResponse stores as
        // the session IV.
        return key;
    }

    private void onComplete(CommonParams commonParams, Context context) {
    }

    /**
     * Maps null or empty to "", so each encrypted field always has a value.
     */
    private static String getAdId(Context context) {
        String adId = DisplayUtils.getAdId(context);
        if (TextUtils.isEmpty(adId)) {
            adId = "";
        }
        return adId;
    }

    private static String getImei(Context context) {
        String imei = DisplayUtils.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        return imei;
    }


    /**
     * Only null is replaced; an empty ICCID is returned as is, which leads to the same encrypted
     * "" as null.
     */
    private static String getIccid(Context context) {
        String iccid = DisplayUtils.getIccid(context);
        if (iccid == null) {
            iccid = "";
        }
        return iccid;
    }

    /**
     * Removes every non-alphanumeric character and upper-cases the rest, so "aa:bb:cc:11:22:33"
     * becomes "AABBCC112233"; a null or empty value becomes "".
     */
    private static String getWifiMac(Context context) {
        String wifiMac = DisplayUtils.getWifiMac(context);
        if (!TextUtils.isEmpty(wifiMac)) {
            StringBuilder finalBuf = new StringBuilder();
            for (int i = 0; i < wifiMac.length(); i++) {
                char ch = wifiMac.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    finalBuf.append(ch);
                }
            }
            wifiMac = finalBuf.toString().toUpperCase(Locale.getDefault());
        } else {
            wifiMac = "";
        }
        return wifiMac;
    }

    @Deprecated
    private static String getBtMac(Context context) {
        String btMac = DisplayUtils.getBtMac(context);
        if (!TextUtils.isEmpty(btMac)) {
            StringBuilder finalBuf = new StringBuilder();
            for (int i = 0; i < btMac.length(); i++) {
                char ch = btMac.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    finalBuf.append(ch);
                }
            }
            btMac = finalBuf.toString().toUpperCase(Locale.getDefault());
        } else {
            btMac = "";
        }
        return btMac;
    }

    private static String getImsi(Context context) {
        String imsi = DisplayUtils.getImsi(context);
        if (TextUtils.isEmpty(imsi)) {
            imsi = "";
        }
        return imsi;
    }

    /**
     * Any exception from the lookup is printed and swallowed, and the method returns "" in that
     * case or when the lookup yields null.
     */
    private static String getCuid(Context context) {
        String cuid = "";
        try {
            cuid = DisplayUtils.getCuid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cuid == null) cuid = "";
        return cuid;
    }

    private static byte[] generateKey() {
        // Called once per buildJson; the returned bytes are both the field cipher key and the
        // later session IV.
        return AesCipher.generateKey();
    }

    /**
     * Empty or null values are encrypted as "". On any exception the stack trace is printed and
     * obj.put is never reached, so that field is left out of the request rather than sent
     * unencrypted. The key parameter is the JSON name and shadows the field, so the cipher key is
     * read explicitly as this.key.
     */
    private void putEncrypted(CommonParams commonParams, JSONObject obj,
                              String key, String val) {
        try {
            if (TextUtils.isEmpty(val)) val = "";
            // The value is UTF-8 bytes encrypted with this.key and written as hex. This.key must
            // already be set by buildJson.
            String encryptedValue = HexCodec.bytesToHex(AesCipher.encrypt(this.key, val.getBytes("utf-8")));
            obj.put(key, encryptedValue);

        } catch (InvalidKeyException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (BadPaddingException ex) {
            ex.printStackTrace();
        } catch (IllegalBlockSizeException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
