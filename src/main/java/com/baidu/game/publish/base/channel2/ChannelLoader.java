/*
 * Supplies the parsed channel list, preferring a JSON copy cached under "bdp_channel" over a
 * network request. fetchChannels hands a LoadTask to the inherited execute. The task parses the
 * cache when one is present; otherwise it requests the configuration, caches a successful response
 * and parses it. Both paths end in one callback call: code 0 with a parsed list, or
 * Integer.MIN_VALUE with null when the request fails.
 */
package com.baidu.game.publish.base.channel2;

import android.content.Context;

import com.baidu.game.publish.base.Callback;
import com.baidu.game.publish.base.channel.HttpExecutor;
import com.baidu.game.publish.base.pay.request.ChannelRequest;
import com.baidu.game.publish.base.utils.BaseCache;
import com.baidu.game.publish.base.utils.BdpPrefs;

import java.util.List;

import org.json.JSONObject;

public class ChannelLoader extends BaseCache {

    private static boolean saveChannels(Context context, JSONObject jsonObject) {
        return saveCachedJson(context, jsonObject, "bdp_channel");
    }

    private static JSONObject loadChannels(Context context) {
        return loadCachedJson(context, "bdp_channel");
    }

    public void fetchChannels(Context context, Callback<List<PaymentChannel>> callback) {
        LoadTask task = new LoadTask(context,  callback);
        execute(task);
    }

    /**
     * Writes the value to the BdpPrefs plugin version setting. run() calls it with an empty string
     * before a remote request.
     */
    protected void saveChannel(Context context, String value) {
        BdpPrefs.setPluginVersion(context, value);
    }

    private class LoadTask implements Runnable {

        private Context context;
        private Callback<List<PaymentChannel>> callback;

        LoadTask(Context context, Callback<List<PaymentChannel>> callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            // When loadChannels returns a cached object, no request is made. A fresh configuration
            // is fetched only after loadChannels returns null.
            JSONObject cache = loadChannels(context);
            if (null == cache) {
                saveChannel(context, "");
                requestRemoteChannels();
            } else {
                parseResponse(cache);
            }
        }

        private void requestRemoteChannels() {
            ChannelRequest req = ChannelRequest.build(context);
            HttpExecutor.createInstance().execute(req, new Callback<JSONObject>() {
                @Override
                public void onResult(int i, String message, JSONObject j) {
                    // A response is cached only when the code is 0 and the body is non-null.
                    // Parsing then proceeds whatever saveChannels returns.
                    if (0 == i && null != j) {
                        saveChannels(context, j);
                        parseResponse(j);
                    } else {
                        callback.onResult(Integer.MIN_VALUE, null, null);
                    }
                }
            });
        }

        private void parseResponse(JSONObject jsonObject) {
            ChannelConfigParser parser = new ChannelConfigParser();
            List<PaymentChannel> channels = parser.parseChannels(context, jsonObject);
            callback.onResult(0, null, channels);
        }
    }
}
