/*
 * Parses the string as a JSON object, sets three keys on it (overwriting any already present) and
 * serializes it again. A null input returns null.
 */
package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.channel.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给悬浮窗页面的公共参数补上应用ID、SDK版本和平台号（与请求头同名），不是JSON时原样返回
 */
public class ParamTransformer {

    public String transform(String publicParameter) {
        if (publicParameter == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(publicParameter);
            json.put("AppId", String.valueOf(CommonParams.getInstance().getAppId()));
            json.put("SDKVersion", Constant.sdkVersionName);
            json.put("Platform", "2");
            return json.toString();
        } catch (JSONException e) {
            return publicParameter;
        }
    }
}
