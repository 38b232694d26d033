/*
 * Prepares process-wide services at application start and, on a background thread, fetches the
 * game URL from the API set in R.string.game_request_main_url_api. A valid http or https URL in
 * the JSON field azGameUrl is saved under "game_url", where GameActivity looks first when it loads
 * the page. The static fields are shared with GameActivity, which reads the SDK flags and the
 * JavaScript callback prefix.
 */
package com.evtalix.connector;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.baidu.game.publish.BDGameSDK;
import com.baidu.game.publish.base.utils.SharedPrefsStore;
import com.evtalix.connector.util.AppPackageInfo;
import com.evtalix.connector.util.FbKeystoreUtil;
import com.evtalix.connector.util.H5GameLog;
import com.evtalix.connector.util.NetworkUtil;

import org.json.JSONObject;

public class GameApplication extends MultiDexApplication {
    /**
     * Set when the class loads, reset after the request thread starts, and set to 0 once a
     * response has been parsed.
     */
    public static long startTime = System.currentTimeMillis();
    public static boolean isFirstOnPageFinished = true;
    /**
     * Read by GameActivity to skip repeated SDK init and to send a pending success callback once.
     */
    public static boolean isInitSDK = false;
    public static boolean isInitCallback = false;

    @Override
    public void onCreate() {
        super.onCreate();

        AppPackageInfo.init(this);

        //日志打印
        H5GameLog.setDebug(1);

        //获取签名
        FbKeystoreUtil.getKeyHashes(this);
        //初始化sdk；
        BDGameSDK.initApplication(this);
        requestGameUrl(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void requestGameUrl(final Context ctx) {
        String requestApi = ctx.getResources().getString(R.string.game_request_main_url_api);
        if(!checkLink(requestApi)) {
            H5GameLog.showLogI("ERROR -> requestApi:" + requestApi);
            return;
        }

        // The GET runs off the main thread; any failure, such as a non-JSON body or a missing
        // azGameUrl field, is caught and printed, and nothing is saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = NetworkUtil.sendGetRequest(requestApi);
                H5GameLog.showLogI("requestGameUrl -> response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String gameUrl = json.getString("azGameUrl");
                    // Only links that pass checkLink are saved; the log below runs even when a
                    // fetched value was rejected.
                    if (checkLink(gameUrl)) {
                        //保存新的游戏URL到SharedPreferences键“game_url”
                        SharedPrefsStore.getInstance(ctx).setString("game_url", gameUrl);
                    }
                    H5GameLog.showLogI("requestGameUrl -> Load New GameUrl: "+ gameUrl);

                    startTime = 0l;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        startTime = System.currentTimeMillis();
    }

    private static boolean checkLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        if (link.indexOf("https://") == 0 || link.indexOf("http://") == 0) {
            return true;
        }
        return false;
    }

    /**
     * GameActivity puts this prefix in front of page function names for SDK callbacks.
     */
    public static String getJavascriptPrefix() {
        String kokoCore = "BDGameSDK";
        return kokoCore;
    }
}
