/*
 * Parcelable user record built by LoginUser.toPlatformUser, holding a uid, names, guest and phone
 * flags, and three credential strings. CREATOR reads the values in exactly the order writeToParcel
 * writes them, with each boolean carried as an int 1 or 0, so both methods must change together.
 */
package com.baidu.game.publish.base.account;

import android.os.Parcel;
import android.os.Parcelable;

public final class BDPlatformUser implements Parcelable {
  public static final Creator<BDPlatformUser> CREATOR = new Creator<BDPlatformUser>() {
    public BDPlatformUser createFromParcel(Parcel source) {
      BDPlatformUser user = new BDPlatformUser();
      user.setUid(source.readString());
      // Only the value 1 reads as true; any other int becomes false.
      user.setGuest(source.readInt() == 1);
      user.setUserName(source.readString());
      user.setDisplayName(source.readString());
      user.setHasPhoneNum(source.readInt() == 1);
      user.setAccessToken(source.readString());
      user.setBaiduAccessToken(source.readString());
      user.setSessionKey(source.readString());
      return user;
    }

    public BDPlatformUser[] newArray(int size) {
      return new BDPlatformUser[size];
    }
  };
  private String accessToken;
  /**
   * toPlatformUser fills this from the user's bduss only when the token type equals
   * AccountHelper.accountType, and leaves it null otherwise.
   */
  private String baiduAccessToken;
  private String displayName;
  private boolean guest;
  private boolean hasPhoneNum;
  /**
   * Set to the account name under the same account-type condition as baiduAccessToken, and
   * otherwise left null.
   */
  private String sessionKey;
  private String uid;
  private String userName;
  
  public void setSessionKey(String sessionKey) {
    this.sessionKey = sessionKey;
  }
  
  public void setBaiduAccessToken(String baiduAccessToken) {
    this.baiduAccessToken = baiduAccessToken;
  }
  
  public void setUserName(String userName) {
    this.userName = userName;
  }
  
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
  
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }
  
  public void setUid(String uid) {
    this.uid = uid;
  }
  
  public int describeContents() {
    return 0;
  }
  
  /**
   * The write order here is the wire format that CREATOR reads back.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.uid);
    dest.writeInt(this.guest ? 1 : 0);
    dest.writeString(this.userName);
    dest.writeString(this.displayName);
    dest.writeInt(this.hasPhoneNum ? 1 : 0);
    dest.writeString(this.accessToken);
    dest.writeString(this.baiduAccessToken);
    dest.writeString(this.sessionKey);
  }
  
  public void setGuest(boolean guest) {
    this.guest = guest;
  }
  
  public boolean isGuest() {
    return this.guest;
  }
  
  public void setHasPhoneNum(boolean hasPhoneNum) {
    this.hasPhoneNum = hasPhoneNum;
  }
  
  public String getDisplayName() {
    return this.displayName;
  }
}
