/*
 * Serializable value object that hands a user's uid, access token, account ID, guest flag and
 * phone-number flag to the game. LoginUser.toGameUser fills it from the full login state.
 */
package com.baidu.game.publish.base.account;

import com.baidu.game.publish.base.BaseCallback;

import java.io.Serializable;

public final class BDGameUser implements Serializable, BaseCallback {
  private String accessToken;
  private String accountID;
  private boolean hasPhoneNum;
  private boolean isGuest;
  private String uid;
  
  public String getAccessToken() {
    return accessToken;
  }
  
  public String getAccountID() {
    return accountID;
  }
  
  public String getUid() {
    return uid;
  }
  
  public boolean hasPhoneNum() {
    return hasPhoneNum;
  }
  
  public boolean isGuest() {
    return isGuest;
  }
  
  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }
  
  public void setAccountID(String accountID) {
    this.accountID = accountID;
  }
  
  public void setGuest(boolean isGuest) {
    this.isGuest = isGuest;
  }
  
  public void setHasPhoneNum(boolean hasPhoneNum) {
    this.hasPhoneNum = hasPhoneNum;
  }
  
  public void setUid(String uid) {
    this.uid = uid;
  }
}
