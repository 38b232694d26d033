/*
 * Reads and writes single settings in the private SharedPreferences file "bdp_pref". Each static
 * getter or setter handles one key and opens the file from the given Context on every call.
 * Setters save through commit(), which writes synchronously on the calling thread, and its boolean
 * result is ignored here. Getters supply their own default when a key was never written. Some keys
 * end with an id, giving one stored value per id, and the private key passes through
 * AesStringCodec in both directions.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.game.publish.base.crypto.AesStringCodec;

public class BdpPrefs {

    /**
     * putBoolean unboxes the Boolean, so passing null throws NullPointerException before anything
     * is written.
     */
    public static void setAllowed(Context context, Boolean allowed) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("al" ,allowed);
        editor.commit();
    }


    /**
     * The key is the fixed prefix plus gameAppId, so "123" is stored under
     * "aliFastPayAbandonDate123"; a null id becomes the literal suffix "null".
     */
    public static void setAliFastPayAbandonDate(Context context, String gameAppId, long time) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putLong("aliFastPayAbandonDate" + gameAppId, time);
        editor.commit();
    }

    /**
     * Returns 0 when nothing has been stored for this gameAppId.
     */
    public static long getAliFastPayAbandonDate(Context context, String gameAppId) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        return prefs.getLong("aliFastPayAbandonDate" + gameAppId, 0L);
    }


    public static void setLastLoginTime(Context context, int time) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("llat", time);
        editor.commit();
    }

    public static void setClientVersion(Context context, String version) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putString("cev", version);
        editor.commit();
    }


    public static void setLocalPageConfig(Context context, String configVersion){
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putString("lpcg", configVersion);
        editor.commit();
    }

    /**
     * A missing or empty stored value returns null without calling the decoder; otherwise the
     * result is whatever AesStringCodec.decryptHexString returns.
     */
    public static String getPrivateKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        String storedKey = prefs.getString("pkm", null);
        if(TextUtils.isEmpty(storedKey)) {
            return null;
        }
        // stored value is encrypted, decode before returning
        return AesStringCodec.decryptHexString(storedKey);
    }

    /**
     * getPrivateKey expects the value under "pkm" to be the output of AesStringCodec.encryptToHex
     * written here.
     */
    public static void setPrivateKey(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        // store the key encrypted
        editor.putString("pkm", AesStringCodec.encryptToHex(key));
        editor.commit();
    }

    /**
     * Defaults to true, so the flag counts as set until setAllowed(false) has been committed.
     */
    public static boolean isAllowed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean("al", true);
    }

    /**
     * Returns "0" until setClientVersion has stored a value.
     */
    public static String getClientVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        return prefs.getString("cev", "0");
    }

    /**
     * Returns "" until setLocalPageConfig has written a value.
     */
    public static String getLocalPageConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        return prefs.getString("lpcg", "");
    }

    public static void setPluginVersion(Context context, String version){
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putString("pcv", version);
        editor.commit();
    }

    /**
     * Defaults to false, so agreement must be recorded explicitly through setPrivacyAgreed.
     */
    public static boolean isPrivacyAgreed(Context context) {
        return context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE)
                .getBoolean("privacy_agreement", false);
    }


    public static void setPrivacyAgreed(Context context, boolean privacyAgreed){
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("privacy_agreement", privacyAgreed);
        editor.commit();
    }

    /**
     * Returns the string exactly as given to setSupportSchemeData, or "" when none was saved; no
     * parsing happens here.
     */
    public static String getSupportSchemeData(Context context){
        return context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE)
                .getString("support_scheme_data", "");
    }


    public static void setSupportSchemeData(Context context, String supportSchemeJson){
        SharedPreferences.Editor editor =  context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putString("support_scheme_data", supportSchemeJson);
        editor.commit();
    }

    public static void setOpen91dkLoginEntrance(Context context, boolean isOpen){
        SharedPreferences.Editor editor =  context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_open_91dk_login_entrance", isOpen);
        editor.commit();
    }


    public static void setAuthenticateVersion(Context context, int authenticateVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putInt("authenticate_version", authenticateVersion);
        editor.commit();
    }

    /**
     * Returns 0 until setAuthenticateVersion has stored a value.
     */
    public static int getAuthenticateVersion(Context context){
        SharedPreferences prefs = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        return prefs.getInt("authenticate_version", 0);
    }

    /**
     * The key is "authenticate_state" followed by baiduUid, so each uid keeps its own state; a
     * null uid yields the suffix "null".
     */
    public static void setAuthenticateState(Context context, String baiduUid, String state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit();
        editor.putString("authenticate_state" + baiduUid, state);
        editor.commit();
    }
}
