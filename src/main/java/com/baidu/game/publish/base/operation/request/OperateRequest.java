/*
 * Defines the operation-config request. create sets action 200 and encryption type 4 and stores
 * the access token and orientation. buildJson turns those values, plus push identifiers, into the
 * request body. handleResponse parses a code-0 reply into an OperateInfo placed in the result
 * pair, and it also writes the landscape flag into OperationConfig's static field as shared state.
 */
package com.baidu.game.publish.base.operation.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.operation.model.OperateInfo;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营配置请求
 */
public class OperateRequest extends BaseRequest<OperateInfo> {

    private String accessToken;
    private int screenOrient;

    /**
     * Private so that instances come only from create, which sets the fields buildJson reads.
     */
    private OperateRequest(final Context context) {
        super(context, OperationConfig.callUrl, CommonParams.getInstance());
    }

    public static OperateRequest create(Context context, String accessToken, int screenOrient) {
        OperateRequest request = new OperateRequest(context);
        request.setAction((short) 200);
        request.setEncryptType(4);
        request.accessToken = accessToken;
        request.screenOrient = screenOrient;
        return request;
    }

    @Override
    protected boolean handleResponse(final CommonParams params, final int code, Pair<String, OperateInfo> result, JSONObject data) {
        // Base handling runs first; this method overwrites the result pair only in the code-0
        // branch.
        super.handleResponse(params, code, result, data);
        // Codes other than 0 skip parsing and still return true, leaving the result as the base
        // class set it.
        switch (code) {
            case 0:
                String url = JsonUtils.getString(data, "OperateUrl");
                // OperateUrl and Screen_Landscape_Flag are required; a missing or empty value sets
                // an absent-field error in result.first and returns false.
                if (TextUtils.isEmpty(url)) {
                    result.first = getAbsentError("OperateUrl");
                    return false;
                }
                Number number = JsonUtils.getNumber(data, "Screen_Landscape_Flag");
                if (number == null) {
                    result.first = getAbsentError("Screen_Landscape_Flag");
                    return false;
                }

                // AnnounceUrl and UnRead are optional; announceUrl is stored as JsonUtils returns
                // it, and a missing UnRead becomes 0.
                String announceUrl = JsonUtils.getString(data, "AnnounceUrl");
                Number num = JsonUtils.getNumber(data, "UnRead");

                OperateInfo operateInfo = new OperateInfo();
                operateInfo.setUrl(url);
                // intValue truncates a fractional number, so 1.9 would be stored as 1.
                operateInfo.setScreenLandscapeFlag(number.intValue());
                operateInfo.setAnnounceUrl(announceUrl);
                operateInfo.setUnread(num != null ? num.intValue() : 0);
                // Parsing also updates the static flag in OperationConfig, so each successful
                // response changes shared state as well as the result.
                OperationConfig.screenLandscapeFlag = operateInfo.getScreenLandscapeFlag();

                result.first = "ok";
                result.second = operateInfo;
                break;
        }
        return true;
    }

    @Override
    protected JSONObject buildJson(CommonParams params) throws JSONException {
        JSONObject requestContent = new JSONObject();
        requestContent.put("AccessToken", accessToken);
        requestContent.put("Screen_Orient", screenOrient);
        Context context = getContext();
        // Push identifiers depend on the account type: special accounts send only the Firebase
        // token as PushChannelId, while other accounts send the Baidu push user id and channel id.
        if (AccountHelper.isSpecialAccountType()) {
            requestContent.put("PushChannelId", SharedPrefsStore.getInstance(context).getPushFirebaseToken(context));
        } else {
            requestContent.put("PushUserId", SharedPrefsStore.getInstance(context).getPushBaiduUser(context));
            requestContent.put("PushChannelId", SharedPrefsStore.getInstance(context).getPushBaiduChannel(context));
        }
        return requestContent;
    }
}
