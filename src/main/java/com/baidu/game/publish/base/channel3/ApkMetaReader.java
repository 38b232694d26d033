/*
 * Reads a JSON object stored under a fixed ID in an APK's signing block and turns it into a string
 * map. readChannelInfo then splits the "channel" entry off the map. Each step returns null when
 * the entry is absent or the text is not valid JSON.
 */
package com.baidu.game.publish.base.channel3;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从apk中读取渠道信息
 */
public final class ApkMetaReader {

    public static ApkMetaInfo readChannelInfo(File apkFile) {
        Map<String, String> map = readParams(apkFile);
        if (map == null) {
            return null;
        }
        String channel = map.get("channel");
        // Removing the key leaves only the other parameters in the map that the info object keeps.
        map.remove("channel");
        return new ApkMetaInfo(channel, map);
    }

    /**
     * 从apk中读取渠道号信息
     */
    public static Map<String, String> readParams(File source) {
        try {
            String jsonStr = readChannelText(source);
            if (jsonStr == null) {
                return null;
            }
            JSONObject json = new JSONObject(jsonStr);
            Iterator keys = json.keys();
            Map<String, String> map = new HashMap<String, String>();
            while (keys.hasNext()) {
                String key = keys.next().toString();
                map.put(key, json.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从apk中读取渠道信息
     */
    public static String readChannelText(File source) {
        // The ID selects one entry of the signing block's ID-value map, and ByteFileReader decodes
        // that entry's bytes as UTF-8.
        return ByteFileReader.readString(source, 1903654775);
    }

}
