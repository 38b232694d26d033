package com.baidu.game.publish.base.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;

/**
 * Typed reads from a JSONObject: null when the key is absent or (numbers, booleans) of another
 * type; getString gives any present value as text.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // JSON null gives Java null, not the text "null"; a number 5 gives "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    public static Number getNumber(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        // No coercion: the string "5" gives null.
        return value instanceof Number ? (Number) value : null;
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public static Object parseJsonFromBytes(byte[] bytes, String charset)
            throws UnsupportedEncodingException, JSONException {
        // nextValue gives a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL.
        return new JSONTokener(new String(bytes, charset)).nextValue();
    }

    /**
     * Null for empty text or text that is not a JSON object.
     */
    public static JSONObject toJsonObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // Array text such as "[1]" throws here and also gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
