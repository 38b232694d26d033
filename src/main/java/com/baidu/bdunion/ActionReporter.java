/*
 * Forwards the SDK's tracking callbacks to the AppLog analytics library and its GameReportHelper
 * and WhalerGameHelper helpers, once init has configured AppLog from manifest meta-data. init
 * picks a five-character channel, either from HumeSDK when TT_SWITCH is true or from TT_CHANNELID,
 * and starts AppLog only when that channel and TT_APPID are both present. Each event method then
 * maps its arguments onto one helper call, builds a JSON object for logEvent, or does nothing.
 * BDUnionSDK creates this class by name and calls init once, before events are reported.
 */
package com.baidu.bdunion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.bdunion.utils.ApkUtil;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;
import com.bytedance.hume.readapk.HumeSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionReporter extends DefaultActionReporter {
    /**
     * Manifest meta-data keys read in init; a true TT_SWITCH makes the HumeSDK channel win over
     * the TT_CHANNELID value.
     */
    private static final String KEY_TT_CHANNELID = "TT_CHANNELID";
    private static final String KEY_TT_APPID = "TT_APPID";
    private static final String KEY_TT_SWITCH = "TT_SWITCH";

    @Override
    public void init(Application application) {
        HashMap<String, Object> metaDataValues =
            ApkUtil.getManifestMetaData(application, KEY_TT_APPID, KEY_TT_CHANNELID, KEY_TT_SWITCH);
        // Stays empty when neither branch sets it, which fails the five-character check below, so
        // AppLog is not started.
        String channel = "";
        // The switch is on only if the value's string form parses as true, ignoring case; a
        // missing key or any other text falls through to the TT_CHANNELID branch.
        if (metaDataValues.containsKey(KEY_TT_SWITCH) && Boolean
            .parseBoolean(String.valueOf(metaDataValues.get(KEY_TT_SWITCH)))) {
            channel = HumeSDK.getChannel(application);
            UnionLogger.i("tt_origin_channel_id: " + channel);
            // The version is only logged below.
            String version = HumeSDK.getVersion();
            // A channel shorter than five characters cannot give a five-character suffix, so init
            // returns without storing a channel id or starting AppLog.
            if (TextUtils.isEmpty(channel) || channel.length() < 5) {
                return;
            }
            // The full channel is stored before it is shortened, e.g. "ab_cd_12345" stores
            // "cd12345" and then becomes "12345"; after the substring the length is always five,
            // so only TT_APPID decides below.
            setChannelId(application, channel);
            channel = channel.substring(channel.length() - 5);
            UnionLogger.i("tt_sub_channel_id: " + channel);
            UnionLogger.i("tt_version: " + version);
        } else if (metaDataValues.containsKey(KEY_TT_CHANNELID)) {
            // String.valueOf turns whatever object the meta-data holds into text; this value is
            // not shortened, so it must already be exactly five characters for AppLog to start.
            channel = String.valueOf(metaDataValues.get(KEY_TT_CHANNELID));
        }

        if (channel.length() == 5 && metaDataValues.containsKey(KEY_TT_APPID)) {
            final InitConfig _config =
                new InitConfig(String.valueOf(metaDataValues.get(KEY_TT_APPID)), channel);
            //如果处于debug模式，则打出日志
            if (BDUnionSDK.getInstance().isDebug()) {
                // BDUnionSDK.init reads UNION_DEBUG before it calls this init, so the flag is
                // already set here; library messages and throwables go to UnionLogger.d, and empty
                // messages are skipped.
                _config.setLogger(new ILogger() {
                    @Override
                    public void log(String msg, Throwable throwable) {
                        if (!TextUtils.isEmpty(msg)) {
                            UnionLogger.d(msg);
                        }
                        if (throwable != null) {
                            UnionLogger.d(throwable.toString());
                        }
                    }
                });
            }
            // All settings are placed on the config before AppLog.init receives it.
            _config.setUriConfig(0);
            _config.setEnablePlay(true);
            _config.setAutoStart(true);
            AppLog.init(application, _config);
        }
    }

    /**
     * Stores a value only when the channel splits on underscores into exactly three parts, joining
     * the second and third, e.g. "x_y_z" stores "yz"; any other shape leaves the entry that
     * BDUnionSDK.init cleared. commit writes synchronously before init continues.
     */
    public void setChannelId(Application _application, String channelId) {

        String[] channels = channelId.split("_");
        if (channels.length == 3) {
            String result = channels[1] + channels[2];
            SharedPreferences sp =
                _application.getSharedPreferences("channelid", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("channelid", result);
            editor.commit();
        }
    }

    @Override
    public void logEvent(String key, JSONObject data) {
        // Events built in this class, such as SHARE and VIEW_CONTENT, also pass through here.
        AppLog.onEventV3(key, data);
    }

    @Override
    public void setUserUniqueId(String userUniqueId) {
        AppLog.setUserUniqueID(userUniqueId);
    }

    @Override
    public void onPause(Activity activity) {
        AppLog.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        AppLog.onResume(activity);
    }

    @Override
    public void onAuthorizationTrust() {
        //这个事件无对应项
    }

    @Override
    public void onRegister(String registerChanel, boolean isSuccess) {
        GameReportHelper.onEventRegister(registerChanel, isSuccess);
    }

    @Override
    public void onPurchase(String pChannel, String pName, String pId, int pNum, String pSource,
        String pAmtSource, int pAmtRmb, boolean isSuc) {
        // Integer division turns pAmtRmb into whole units and drops the remainder, e.g. 1999
        // becomes 19; the helper takes isSuc before the amount.
        GameReportHelper.onEventPurchase(pChannel, pName, pId, pNum, pSource, pAmtSource,
            isSuc, pAmtRmb / 100);
    }

    @Override
    public void onCashOut() {
        //这个事件无对应项
    }

    @Override
    public void onApply() {
        //这个事件无对应项
    }

    @Override
    public void onClaimOffer() {
        //这个事件无对应项
    }

    @Override
    public void onProductRecommend() {
        //这个事件无对应项
    }

    @Override
    public void onSearch() {
        //这个事件无对应项
    }

    @Override
    public void onGetCoins(String coinType, String getWay, int coinAmount) {
        // Each WhalerGameHelper call in this class passes null as its last argument.
        WhalerGameHelper.getCoins(coinType, getWay, coinAmount, null);
    }

    @Override
    public void onCostCoins(String costType, String costWay, int costAmount) {
        // Cost events are passed to costCoins, with the same argument order as coin gains.
        WhalerGameHelper.costCoins(costType, costWay, costAmount, null);
    }

    @Override
    public void onLevelUp(int after, int pass, String costCoins, int costAmount) {
        WhalerGameHelper.levelUp(after, pass, costCoins, costAmount, null);
    }

    @Override
    public void onStartPlay(String level) {
        WhalerGameHelper.startPlay(level, null);
    }

    @Override
    public void onEndPlay(String level, boolean isSuc, int times) {
        // Defaults to FAIL, so only a true isSuc yields SUCCESS.
        WhalerGameHelper.Result result = WhalerGameHelper.Result.FAIL;
        if (isSuc) {
            result = WhalerGameHelper.Result.SUCCESS;
        }
        WhalerGameHelper.endPlay(level, result, times, null);
    }

    @Override
    public void onConsult() {
        //这个事件无对应项
    }

    @Override
    public void onNavigate() {
        //这个事件无对应项
    }

    @Override
    public void onReservation() {
        //这个事件无对应项
    }

    @Override
    public void onDownloadApp() {
        //这个事件无对应项
    }

    @Override
    public void onFormSubmit() {
        //这个事件无对应项
    }

    @Override
    public void onStartApp() {
        //这个事件无对应项
    }

    @Override
    public void onPageView() {
        //这个事件无对应项
    }

    @Override
    public void onPagePause() {
        //这个事件无对应项
    }

    @Override
    public void onPageResume() {
        //这个事件无对应项
    }

    @Override
    public void onAccessAccount(String accountWay, boolean isSuc) {
        GameReportHelper.onEventAccessAccount(accountWay, isSuc);
    }

    @Override
    public void onAddPaymentChannel(String way, boolean isSuc) {
        GameReportHelper.onEventAccessPaymentChannel(way, isSuc);
    }

    @Override
    public void onCreateRole(String roleId, String roleName) {
        // Only the role id is reported; roleName is not forwarded.
        GameReportHelper.onEventCreateGameRole(roleId);
    }

    @Override
    public void onLogin(String loginType, boolean isSuc) {
        GameReportHelper.onEventLogin(loginType, isSuc);
    }

    @Override
    public void onQuestFinish(String questId, String questType, String questName,
        int accountAward, String awardItem, boolean isSuc) {
        GameReportHelper
            .onEventQuest(questId, questType, questName, accountAward, isSuc, awardItem);
    }

    @Override
    public void onAddToCart(String itemType, String itemId, String subItemId, int payAccount,
        boolean isSuc) {
        GameReportHelper
            .onEventAddCart(itemType, itemId, subItemId, payAccount, isSuc);
    }

    @Override
    public void onAddToFavorite(String itemType, String itemId, String subItemId, int payAccount,
        boolean isFirRealAccount, String accountSource, boolean isSecRealAccount,
        String accountSourceAmt, boolean isSuc) {
        // Only the item fields, payAccount and isSuc are forwarded; the account-related arguments
        // are not.
        GameReportHelper
            .onEventAddToFavorite(itemType, itemId, subItemId, payAccount, isSuc);
    }

    @Override
    public void onCheckout(String itemType, String itemId, String subItemId, int payAccount,
        boolean isFirRealAccount, String accountSource, String accountSourceAmt,
        int accountAmtRmb, boolean isSuc) {
        // Unlike onAddToFavorite, every argument is forwarded, with isSuc moved before
        // accountAmtRmb.
        GameReportHelper
            .onEventCheckOut(itemType, itemId, subItemId, payAccount, isFirRealAccount,
                accountSource, accountSourceAmt, isSuc, accountAmtRmb);
    }

    /**
     * This and the following overrides have empty bodies, so these calls produce no report.
     */
    @Override
    public void onNextDayStay() {
    }

    @Override
    public void onWeekStay() {
    }

    @Override
    public void onInitiateCheckout() {
    }

    @Override
    public void onRateApp(float rateScore) {
    }

    @Override
    public void setPrivacyStatus(int status) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onShare(String shareType, boolean isSuc) {
        // If a put throws, the stack trace is printed and the event is still sent with the fields
        // set so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", shareType);
            jsonObject.put("success", isSuc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("SHARE", jsonObject);
    }

    @Override
    public void onViewContent(String contentType, String adId, String sceneId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // adId is sent under "name" and sceneId under "id".
            jsonObject.put("type", contentType);
            jsonObject.put("name", adId);
            jsonObject.put("id", sceneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("VIEW_CONTENT", jsonObject);
    }

    @Override
    public void onAdShow(String isNative, String inputType, String adId, String adLabel,
        String position, String adIdConts) {
        // Only isNative, position and adIdConts reach the helper; inputType, adId and adLabel are
        // dropped.
        WhalerGameHelper.adShow(isNative, position, adIdConts, null);
    }

    @Override
    public void onAdButtonClick(String isNative, String inputType, String adId, String position,
        String adIdCont) {
        WhalerGameHelper.adButtonClick(isNative, position, adIdCont, null);
    }

    @Override
    public void onAdShowEnd(String isNative, String inputType, String adId, String position,
        String adIdCont, String showType) {
        WhalerGameHelper.adShowEnd(isNative, position, adIdCont, showType, null);
    }

    @Override
    public void onGameInitInfo(int level, String platformInfo, int gentle) {
        WhalerGameHelper.gameInitInfo(level, platformInfo, gentle, null);
    }
}
