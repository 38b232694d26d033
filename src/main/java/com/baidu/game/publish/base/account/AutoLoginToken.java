/*
 * Parcelable login token carrying a uid, a numeric type, a sign and a login type. CREATOR reads
 * type, uid, sign and loginType in the same order writeToParcel writes them, so the two must
 * change together. isSameAccount decides account identity from uid and type alone.
 */
package com.baidu.game.publish.base.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoLoginToken implements Parcelable {
    public static final Creator<AutoLoginToken> CREATOR = new Creator<AutoLoginToken>() {
        public AutoLoginToken createFromParcel(Parcel source) {
            AutoLoginToken token = new AutoLoginToken();
            token.type = source.readInt();
            token.uid = source.readString();
            token.sign = source.readString();
            String loginType = source.readString();
            // A null login type from the parcel becomes "", so getLoginType is non-null right
            // after unparceling, though setLoginType can still store null.
            token.loginType = loginType == null ? "" : loginType;
            return token;
        }

        public AutoLoginToken[] newArray(int size) {
            return new AutoLoginToken[size];
        }
    };
    private String loginType = "";
    private String sign;
    private int type;
    private String uid = "";

    public String getLoginType() {
        return this.loginType;
    }

    /**
     * Leaves out loginType and prints a null sign as an empty string.
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Token {uid:");
        stringBuilder.append(this.uid);
        stringBuilder.append(", type:");
        stringBuilder.append(this.type);
        stringBuilder.append(", sign:");
        stringBuilder.append(this.sign == null ? "" : this.sign);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.uid);
        dest.writeString(this.sign);
        dest.writeString(this.loginType);
    }

    public String getUid() {
        return this.uid;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Tokens match when the uids are equal and the types are equal; sign and loginType are
     * ignored. A null argument or a null uid on this token throws inside the try, so the method
     * returns false.
     */
    public boolean isSameAccount(AutoLoginToken token) {
        try {
            boolean z = this.getUid().equals(token.getUid()) && this.getType() == token.getType();
            return z;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
