/*
 * Built only through create(), which sets the passport URL and the shared CommonParams.
 * handleResponse turns a successful reply into its ErrorDescList object, or into an error when
 * that field is absent.
 */
package com.baidu.game.publish.base.passport;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.channel.BaseRequest;
import com.baidu.game.publish.base.channel.CommonParams;
import com.baidu.game.publish.base.session.Pair;

import org.json.JSONObject;

/**
 * Passport info request sent plain with command id 14; the result is the "ErrorDescList"
 * object.
 */
public class PassportInfoRequest extends BaseRequest<JSONObject> {

    private PassportInfoRequest(Context context, String url, CommonParams params) {
        super(context, url, params);
    }

    public static PassportInfoRequest create(Context context) {
        PassportInfoRequest request = new PassportInfoRequest(context,
                Constant.BDPLATFORM_PASSPORT_URL, CommonParams.getInstance());
        request.setEncryptType(0);
        request.setAction((short) 14);
        return request;
    }

    @Override
    protected String getDefaultPath() {
        // The base class default path is used only when the passport URL constant is null or
        // empty.
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            return Constant.BDPLATFORM_PASSPORT_URL;
        }
        return super.getDefaultPath();
    }

    @Override
    protected boolean handleResponse(CommonParams params, int state, Pair<String, JSONObject> pair,
                                    JSONObject response) {
        super.handleResponse(params, state, pair, response);
        if (state == 0) {
            JSONObject data = response.optJSONObject("ErrorDescList");
            // A successful state without ErrorDescList becomes an error: the message from
            // getAbsentError goes into pair.first, and false is returned.
            if (data == null) {
                pair.first = getAbsentError("ErrorDescList");
                return false;
            }
            pair.first = "ok";
            pair.second = data;
        }
        // A non-zero state returns true and leaves pair as the base handler set it.
        return true;
    }
}
