/*
 * Carries the paying user's id, name and token. It is built from a LoginUser or rebuilt from a
 * Parcel by CREATOR. writeToParcel and createFromParcel must keep the same three-string order.
 */
package com.baidu.game.publish.base.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.game.publish.base.account.LoginUser;

public class PayUser implements Parcelable {
    private String uid;
    private String userName;
    private String token;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.userName);
        dest.writeString(this.token);
    }

    /**
     * Private, so instances come only from fromLoginUser or CREATOR.
     */
    private PayUser() {
        // Use fromLoginUser instead
    }

    public static PayUser fromLoginUser(LoginUser loginUser) {
        PayUser user = new PayUser();
        // uid comes from the account name, userName from the display name and token from the local
        // account name. loginUser must not be null.
        user.setUid(loginUser.getAccountName());
        user.setUserName(loginUser.getDisplayName());
        user.setToken(loginUser.getLocalAccountName());
        return user;
    }

    public static final Parcelable.Creator<PayUser> CREATOR = new Parcelable.Creator<PayUser>() {
        public PayUser createFromParcel(Parcel source) {
            PayUser user = new PayUser();
            user.setUid(source.readString());
            user.setUserName(source.readString());
            user.setToken(source.readString());
            return user;
        }

        public PayUser[] newArray(int size) {
            return new PayUser[size];
        }
    };
}
