/*
 * Saved-account entry that pairs an account name and a local name with an AutoLoginToken, a sign
 * time, a registration flag and an optional signature with an expiry. It round-trips through
 * JSONObject using the keys name, sign_millis, uid, sign, registered, lname, login_type, signature
 * and type, and can also be built from a LoginUser. Display names fall back from the local name to
 * the account to "", and getFormattedName decrypts the result when CryptoUtils reports it as
 * encrypted.
 */
package com.baidu.game.publish.base.account;

import android.text.TextUtils;

import com.baidu.game.publish.base.utils.CryptoUtils;

import org.json.JSONObject;

public class Passport {
  private String account;
  private String localName;
  private AutoLoginToken token;
  private String signature;
  /**
   * Long.MIN_VALUE marks "no signature expiry". fromJson stores it whenever the signature is
   * empty.
   */
  private long signExpireTime = Long.MIN_VALUE;
  private long signTime;
  private boolean registered;
  
  public void setSignature(String signature, long signExpireTime) {
    this.signature = signature;
    this.signExpireTime = signExpireTime;
  }
  
  public String getAccount() {
    return this.account;
  }
  
  public String getDisplayName() {
    if (!TextUtils.isEmpty(this.localName)) {
      return this.localName;
    }
    if (!TextUtils.isEmpty(this.account)) {
      return this.account;
    }
    return "";
  }
  
  public AutoLoginToken getToken() {
    return this.token;
  }
  
  public String getSignature() {
    return this.signature;
  }
  
  public long getSignExpireTime() {
    return this.signExpireTime;
  }
  
  public String getLocalName() {
    return this.localName;
  }
  
  public String getFormattedName() {
    String name = getDisplayName();
    if (CryptoUtils.isEncrypted(name)) {
      name = CryptoUtils.decrypt(name);
    }
    return name;
  }
  
  public long getSignTime() {
    return this.signTime;
  }
  
  public boolean isRegistered() {
    return this.registered;
  }
  
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Passport ");
    builder.append("{account:");
    builder.append(this.account);
    builder.append(", ");
    // Requires a non-null token; a null one throws here.
    builder.append(this.token.toString());
    builder.append("");
    builder.append(this.signTime);
    builder.append("}");
    return builder.toString();
  }
  
  public void setLocalName(String localName) {
    this.localName = localName;
  }
  
  /**
   * Writes "" in place of null or empty text. signExpireTime is not written, because fromJson
   * rebuilds it from the sign time. A null token throws inside the try, so the method returns
   * null.
   */
  public static JSONObject toJson(Passport passport) {
    JSONObject json = new JSONObject();
    try {
      json.put("name", TextUtils.isEmpty(passport.account) ? "" : passport.account);
      json.put("sign_millis", passport.signTime);
      json.put("uid", passport.token.getUid());
      json.put("sign", TextUtils.isEmpty(passport.token.getSign()) ? "" : passport.token.getSign());
      json.put("", false);
      json.put("registered", passport.registered);
      json.put("lname", TextUtils.isEmpty(passport.localName) ? "" : passport.localName);
      json.put("login_type", TextUtils.isEmpty(passport.getToken().getLoginType()) ? "" : passport.getToken().getLoginType());
      json.put("signature", !TextUtils.isEmpty(passport.signature) ? passport.signature : "");
      json.put("type", passport.getToken().getType());
      return json;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Valid means a token is present and its sign is non-empty.
   */
  public boolean isTokenValid() {
    return (this.token != null) && (!TextUtils.isEmpty(this.token.getSign()));
  }
  
  public void setToken(AutoLoginToken token) {
    this.token = token;
  }
  
  /**
   * Needs this passport's token to be non-null. A null token on the other passport is caught
   * inside isSameAccount and gives false.
   */
  public boolean isTokenMatch(Passport passport2) {
    return this.token.isSameAccount(passport2.getToken());
  }
  
  public void setAccount(String account) {
    this.account = account;
  }
  
  public void setSignTime(long signTime) {
    this.signTime = signTime;
  }
  
  public void setRegistered(boolean registered) {
    this.registered = registered;
  }
  
  /**
   * Stores the user's token object itself and sets no signature, so the expiry stays
   * Long.MIN_VALUE.
   */
  public static Passport fromLoginUser(LoginUser loginUser, long signTime) {
    Passport passport = new Passport();
    passport.setAccount(loginUser.getAccountName());
    passport.setSignTime(signTime);
    passport.setToken(loginUser.getAutoLoginToken());
    passport.setRegistered(loginUser.isGuest());
    passport.setLocalName(loginUser.getLocalAccountName());
    return passport;
  }
  
  /**
   * Missing keys give these values: name "", sign_millis 0, registered false, lname null, sign,
   * uid and login_type "", and type 0. A non-empty signature takes the sign time as its expiry,
   * e.g. {"signature":"x","sign_millis":500} gives expiry 500; an empty one gets Long.MIN_VALUE.
   */
  public static Passport fromJson(JSONObject jsonItem) {
    Passport passport = new Passport();
    passport.setAccount(jsonItem.optString("name", ""));
    passport.setSignTime(jsonItem.optLong("sign_millis"));
    passport.setRegistered(jsonItem.optBoolean("registered", false));
    passport.setLocalName(jsonItem.optString("lname", null));
    String signature = jsonItem.optString("signature", "");
    if (TextUtils.isEmpty(signature)) {
      passport.setSignature(signature, Long.MIN_VALUE);
    } else {
      passport.setSignature(signature, passport.getSignTime());
    }
    AutoLoginToken token = new AutoLoginToken();
    token.setSign(jsonItem.optString("sign"));
    token.setUid(jsonItem.optString("uid"));
    token.setLoginType(jsonItem.optString("login_type"));
    token.setType(jsonItem.optInt("type"));
    passport.setToken(token);
    return passport;
  }
}
