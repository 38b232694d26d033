/*
 * Serializes state codes and user details into JSON strings through one shared instance. Each
 * method builds a fresh JSONObject and returns null instead of throwing if a put fails. The
 * user-info variant reads the stored user id and the platform user through OperationManager's
 * context.
 */
package com.baidu.game.publish.base.operation.json;

import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.SdkFacade;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建JSON字符串，出错时返回null
 */
public final class OperationJsonBuilder {

    /**
     * Created eagerly; the class has no other fields, so every caller shares the same stateless
     * builder.
     */
    private static final OperationJsonBuilder instance = new OperationJsonBuilder();

    public static OperationJsonBuilder getInstance() {
        return instance;
    }

    /**
     * 状态码及用户信息
     */
    public String buildStateUserJson(int state_code, String user_id,
            String user_name, String user_sessionid) {
        // Stays null if any put throws, so callers of every builder here must handle a null
        // return.
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state_code", state_code);
            jsonObject.put("user_id", user_id);
            jsonObject.put("user_name", user_name);
            jsonObject.put("user_sessionid", user_sessionid);

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 仅状态码
     */
    public String buildStateJson(int state_code) {
        String json = null;

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("state_code", state_code);

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    public String buildUserInfoJson() {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The stored "userid" is read before the context null check below, so this lookup runs
            // even when OperationManager's context is null.
            jsonObject.put("dkuserid", SharedPrefsStore.getInstance(OperationManager
                    .getInstance().getContext()).getString("userid"));

            // The username is added only when a context exists and the SDK returns a platform
            // user; otherwise the JSON carries only the dkuserid key.
            if (OperationManager.getInstance().getContext() != null) {
                BDPlatformUser platformUser = SdkFacade.getInstance().getPlatformUser(
                        OperationManager.getInstance().getContext());
                if (platformUser != null) {
                    jsonObject.put("username", platformUser.getDisplayName());
                }

            }

            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the other two builders, this one also sends the failure to Logger.
            Logger.error(e.toString());
        }

        return json;
    }
}
