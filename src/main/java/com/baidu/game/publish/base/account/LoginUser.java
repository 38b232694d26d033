/*
 * Holds the full state of a signed-in user and persists it for auto-login. saveAutoLogin writes
 * the object into a Parcel, AES-encrypts the marshalled bytes with the static cipherKey,
 * hex-encodes them and stores the text under "nativeAutoLogin". readSaved runs that path in
 * reverse through deserialize and CREATOR. Because the saved text is the raw parcel layout, any
 * change to the field order in writeToParcel or CREATOR stops previously saved data from reading
 * back correctly. The class also derives the lighter BDGameUser and BDPlatformUser objects, and
 * picks a display name with fallbacks and decryption.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.login.AccountHelper;
import com.baidu.game.publish.base.crypto.AesCipher;
import com.baidu.game.publish.base.crypto.HexCodec;
import com.baidu.game.publish.base.utils.CryptoUtils;
import com.baidu.game.publish.base.utils.SharedPrefsStore;

public class LoginUser implements Parcelable {
  /**
   * Reads the values in exactly the order writeToParcel writes them, with each boolean read as
   * true only for an int 1.
   */
  public static final Creator<LoginUser> CREATOR = new Creator<LoginUser>() {
    public LoginUser createFromParcel(Parcel source) {
      LoginUser user = new LoginUser();
      user.setCpUid(source.readString());
      user.setAccountId(source.readString());
      user.setAccountName(source.readString());
      user.setDisplayName(source.readString());
      user.setAccessToken(source.readString());
      user.setBaiduAccessToken(source.readString());
      boolean z;
      user.setAutoLogin(source.readInt() == 1);
      user.setHasPhoneNum(source.readInt() == 1);
      user.setGuest(source.readInt() == 1);
      user.setThirdParty(source.readInt() == 1);
      user.setLocalAccountName(source.readString());
      // Reads the nested token with AutoLoginToken's class loader; a token written as null comes
      // back as null.
      user.setAutoLoginToken(source.readParcelable(AutoLoginToken.class.getClassLoader()));
      user.setBaiduOauthUid(source.readString());
      user.setBaiduBduss(source.readString());
      user.setUeda(source.readString());
      user.setOnlineTime(source.readLong());
      user.setRealNameAuthType(source.readInt());
      user.setAntiAddictionTime(source.readLong());
      user.setLoginType(source.readString());
      // The last int in the parcel sets isRegister.
      if(source.readInt() == 1)
        z = true;
      else
        z = false;
        user.setRegister(z);

      return user;
    }

    public LoginUser[] newArray(int size) {
      return new LoginUser[size];
    }
  };
  /**
   * The same static key encrypts in serialize and decrypts in deserialize, so text saved under one
   * value can only be read back with that same value.
   */
  static String cipherKey = "YOUR_AES_KEY_16B";
  private String accessToken;
  private String accountId;
  private String accountName;
  private long antiAddictionTime;
  private boolean autoLogin = false;
  private AutoLoginToken autoLoginToken;
  private String baiduAccessToken;
  private String baiduBduss;
  /**
   * Not written to the parcel, so it is lost across saveAutoLogin and readSaved.
   */
  private String baiduNickname;
  private String baiduOauthUid;
  private String cpUid;
  private String displayName;
  private boolean hasPhoneNum;
  private boolean isGuest;
  private String localAccountName;
  private String loginType;
  private long onlineTime;
  private boolean isRegister = false;
  private boolean isThirdParty = false;

  private int realNameAuthType;
  /**
   * Like baiduNickname, this is neither parcelled nor printed, so it does not survive a save and
   * restore.
   */
  private String realName;
  private String ueda;
  
  public void setAutoLogin(boolean autoLogin) {
    this.autoLogin = autoLogin;
  }
  
  public String getAccountId() {
    return this.accountId;
  }
  
  public String getAccountName() {
    return this.accountName;
  }
  
  public void setHasPhoneNum(boolean hasPhoneNum) {
    this.hasPhoneNum = hasPhoneNum;
  }
  
  public String getBaiduNickname() {
    return this.baiduNickname;
  }
  
  public void setBaiduOauthUid(String baiduOauthUid) {
    this.baiduOauthUid = baiduOauthUid;
  }
  
  public void setBaiduNickname(String baiduNickname) {
    this.baiduNickname = baiduNickname;
  }
  
  public void setUnused(String x) {
  }
  
  public String getLocalAccountName() {
    return this.localAccountName;
  }
  
  public void setCpUid(String cpUid) {
    this.cpUid = cpUid;
  }
  
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  
  public void setLocalAccountName(String localAccountName) {
    this.localAccountName = localAccountName;
  }
  
  public String getRealName() {
    return this.realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public boolean hasPhoneNum() {
    return this.hasPhoneNum;
  }
  
  public boolean isNotGuest() {
    return !this.isGuest;
  }
  
  public boolean isGuest() {
    return this.isGuest;
  }

  public boolean isRegister() {
    return this.isRegister;
  }

  public boolean isThirdParty() {
    return this.isThirdParty;
  }

  public int describeContents() {
    return 0;
  }
  
  /**
   * Copies cpUid into the game user's uid. Only the five fields the game user holds are carried
   * over, and no Baidu credentials.
   */
  public BDGameUser toGameUser() {
    BDGameUser gameUser = new BDGameUser();
    gameUser.setUid(this.cpUid);
    gameUser.setAccessToken(this.accessToken);
    gameUser.setGuest(this.isGuest);
    gameUser.setAccountID(this.accountId);
    gameUser.setHasPhoneNum(this.hasPhoneNum);
    return gameUser;
  }
  
  public void setHidden(boolean hidden) {
  }
  
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("LoginUser{cpUid='");
    stringBuilder.append(this.cpUid);
    stringBuilder.append('\'');
    stringBuilder.append(", accountID='");
    stringBuilder.append(this.accountId);
    stringBuilder.append('\'');
    stringBuilder.append(", accountName='");
    stringBuilder.append(this.accountName);
    stringBuilder.append('\'');
    stringBuilder.append(", displayName='");
    stringBuilder.append(this.displayName);
    stringBuilder.append('\'');
    stringBuilder.append(", loginType='");
    stringBuilder.append(this.loginType);
    stringBuilder.append('\'');
    stringBuilder.append(", accessToken='");
    stringBuilder.append(this.accessToken);
    stringBuilder.append('\'');
    stringBuilder.append(", baiduAccessToken='");
    stringBuilder.append(this.baiduAccessToken);
    stringBuilder.append(this.autoLogin);
    stringBuilder.append(", hasPhoneNum=");
    stringBuilder.append(this.hasPhoneNum);
    stringBuilder.append(", isGuest=");
    stringBuilder.append(this.isGuest);
    stringBuilder.append(", isThirdParty=");
    stringBuilder.append(this.isThirdParty);
    stringBuilder.append(", localAccountName='");
    stringBuilder.append(this.localAccountName);
    stringBuilder.append('\'');
    stringBuilder.append(", autoLoginToken=");
    stringBuilder.append(this.autoLoginToken);
    stringBuilder.append(", baiduOauthUid='");
    stringBuilder.append(this.baiduOauthUid);
    stringBuilder.append('\'');
    stringBuilder.append(", baiduBDUSS='");
    stringBuilder.append(this.baiduBduss);
    stringBuilder.append('\'');
    stringBuilder.append(", ueda='");
    stringBuilder.append(this.ueda);
    stringBuilder.append('\'');
    stringBuilder.append(", onlineTime=");
    stringBuilder.append(this.onlineTime);
    stringBuilder.append(", antiAddictionTime=");
    stringBuilder.append(this.antiAddictionTime);
    stringBuilder.append(", realNameAuthType=");
    stringBuilder.append(this.realNameAuthType);
    stringBuilder.append(", isRegister=");
    stringBuilder.append(this.isRegister);
    stringBuilder.append('}');
    return stringBuilder.toString();
  }
  
  /**
   * This sequence is the persisted format, and it must mirror the read order in CREATOR one for
   * one.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.cpUid);
    dest.writeString(this.accountId);
    dest.writeString(this.accountName);
    dest.writeString(this.displayName);
    dest.writeString(this.accessToken);
    dest.writeString(this.baiduAccessToken);
    dest.writeInt(this.autoLogin ? 1 : 0);
    dest.writeInt(this.hasPhoneNum ? 1 : 0);
    dest.writeInt(this.isGuest ? 1 : 0);
    dest.writeInt(this.isThirdParty ? 1: 0);
    dest.writeString(this.localAccountName);
    dest.writeParcelable(this.autoLoginToken, flags);
    dest.writeString(this.baiduOauthUid);
    dest.writeString(this.baiduBduss);
    dest.writeString(this.ueda);
    dest.writeLong(this.onlineTime);
    dest.writeInt(this.realNameAuthType);
    dest.writeLong(this.antiAddictionTime);
    dest.writeString(this.loginType);
    dest.writeInt(this.isRegister ? 1 : 0);
  }
  
  public String getAccessToken() {
    return this.accessToken;
  }
  
  public void setAccountId(String accountId) {
    this.accountId = accountId;
  }
  
  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }
  
  public AutoLoginToken getAutoLoginToken() {
    return this.autoLoginToken;
  }
  
  public void setBaiduBduss(String baiduBduss) {
    this.baiduBduss = baiduBduss;
  }
  
  public String getCpUid() {
    return this.cpUid;
  }
  
  public String getDisplayName() {
    return this.displayName;
  }
  
  public String getLoginType() {
    return this.loginType;
  }
  
  /**
   * Picks the first non-empty value from the local account name, then the display name, then the
   * account name, and returns "" if all are empty. If CryptoUtils reports the chosen value as
   * encrypted, it returns the decrypted text. For example, an empty local name and a display name
   * of "Tom" give "Tom".
   */
  public String getPreferredName() {
    String descriptionName = "";
    if (!TextUtils.isEmpty(getLocalAccountName())) {
      descriptionName = getLocalAccountName();
    } else if (!TextUtils.isEmpty(getDisplayName())) {
      descriptionName = getDisplayName();
    } else if (!TextUtils.isEmpty(getAccountName())) {
      descriptionName = getAccountName();
    }
    if (CryptoUtils.isEncrypted(descriptionName)) {
      descriptionName = CryptoUtils.decrypt(descriptionName);
    }
    return descriptionName;
  }
  
  public long getOnlineTime() {
    return onlineTime;
  }
  
  public void setLoginType(String loginType) {
    this.loginType = loginType;
  }
  
  public String getUeda() {
    return this.ueda;
  }
  
  public void setUeda(String ueda) {
    this.ueda = ueda;
  }
  
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
  
  public void setOnlineTime(long onlineTime) {
    this.onlineTime = onlineTime;
  }
  
  public void setGuest(boolean guest) {
    this.isGuest = guest;
  }
  
  public void setBaiduAccessToken(String baiduAccessToken) {
    this.baiduAccessToken = baiduAccessToken;
  }

  public void setRegister(boolean register) {
    this.isRegister = register;
  }

  public void setThirdParty(boolean thirdParty) {
    this.isThirdParty = thirdParty;
  }
  
  /**
   * Returns null when nothing is stored, and also when hex decoding, decryption or parcel reading
   * throws.
   */
  public static LoginUser readSaved(Context context) {
    return (LoginUser) deserialize(SharedPrefsStore.getInstance(context).getString("nativeAutoLogin"), CREATOR);
  }
  
  public void setAutoLoginToken(AutoLoginToken autoLoginToken) {
    this.autoLoginToken = autoLoginToken;
  }
  
  /**
   * Requires autoLoginToken to be non-null, because the uid and type are read from it and a null
   * token throws. The platform uid comes from the token, not from cpUid. Only a token type equal
   * to AccountHelper.accountType copies the bduss and account name into the Baidu token and
   * session key; any other type leaves both null.
   */
  public BDPlatformUser toPlatformUser(Context context) {
    BDPlatformUser platformUser = new BDPlatformUser();
    platformUser.setUid(this.autoLoginToken.getUid());
    int type = this.autoLoginToken.getType();
    platformUser.setUserName(this.accountName);
    platformUser.setGuest(this.isGuest);
    platformUser.setDisplayName(getPreferredName());
    platformUser.setHasPhoneNum(this.hasPhoneNum);
    platformUser.setAccessToken(this.accessToken);
    if (type == AccountHelper.accountType) {
      platformUser.setBaiduAccessToken(this.baiduBduss);
      platformUser.setSessionKey(this.accountName);
    }
    return platformUser;
  }
  
  public void setAntiAddictionTime(long antiAddictionTime) {
    this.antiAddictionTime = antiAddictionTime;
  }
  
  public void setRealNameAuthType(int realNameAuthType) {
    this.realNameAuthType = realNameAuthType;
  }
  
  /**
   * If serialize fails it returns null, and that null is passed to the store as is.
   */
  public void saveAutoLogin(Context context) {
    String auto = serialize(this);
    SharedPrefsStore.getInstance(context).setString("nativeAutoLogin", auto);
  }
  
  /**
   * Marshals the parcel to bytes and recycles it before encrypting, then hex-encodes the cipher
   * bytes. Any exception makes the method return null.
   */
  private String serialize(Parcelable x) {
    try {
      Parcel src = Parcel.obtain();
      x.writeToParcel(src, 0);
      byte[] bytes = src.marshall();
      src.recycle();
      return HexCodec.bytesToHex(AesCipher.encrypt(cipherKey, bytes));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Unmarshalling leaves the data position at the end, so the position is reset to 0 for
   * createFromParcel to read from the start. The caller receives the Parcel.
   */
  public static Parcel toParcel(byte[] bytes) {
    Parcel src = Parcel.obtain();
    src.unmarshall(bytes, 0, bytes.length);
    src.setDataPosition(0);
    return src;
  }
  
  /**
   * Null or empty input returns null straight away. Otherwise the hex text is decoded,
   * AES-decrypted with cipherKey, unmarshalled and handed to the given creator, and any exception
   * on that path returns null.
   */
  public static <T> T deserialize(String s, Creator<T> creator) {
    if (TextUtils.isEmpty(s)) {
      return null;
    }
    try {
      byte[] bytes = HexCodec.hexToBytes(s);
      Parcel dest = toParcel(AesCipher.decrypt(cipherKey, bytes));
      T x = creator.createFromParcel(dest);
      return x;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
