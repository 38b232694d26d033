/*
 * Platform-side settings carried as a Parcelable: app id, app key, domain, screen orientation,
 * token and SDK type are written by writeToParcel and read back by CREATOR in that same sequence.
 * Defaults are the online domain, online mode and landscape orientation, and setScreenOrientation
 * limits which orientation values can be stored.
 */
package com.baidu.game.publish.base;

import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;

public final class BDPlatformSetting implements Parcelable {

    /**
     * SDK类型
     */
    private int sdkType;

    /**
     * AppID
     */
    private long appId;

    /**
     * App Key
     */
    private String appKey;

    public void setMode(BDGameSDKSetting.SDKMode mode) {
        this.mode = mode;
    }

    public enum PlatformDomain {
        DOMAIN_ONLINE, DOMAIN_DEBUG
    }

    /**
     * SDK 域
     * 
     * @see PlatformDomain
     */
    private PlatformDomain domain = PlatformDomain.DOMAIN_ONLINE;
    private BDGameSDKSetting.SDKMode mode = BDGameSDKSetting.SDKMode.ONLINE;

    /**
     * The token is stored as given; a null token is written and read back as null by Parcel's
     * string methods.
     */
    private String token;

    /**
     * 屏幕方向
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    public BDGameSDKSetting.SDKMode getMode() {
        return this.mode;
    }

    public PlatformDomain getDomain() {
        return domain;
    }

    public int getScreenOrientation() {
        return this.screenOrientation;
    }

    public int getSdkType() {
        return this.sdkType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.appId);
        dest.writeString(this.appKey);
        // Domain is encoded as 1 for DOMAIN_DEBUG and 0 otherwise, the opposite polarity of
        // BDGameSDKSetting, where 0 means DEBUG.
        dest.writeInt(domain == PlatformDomain.DOMAIN_DEBUG ? 1 : 0);
        dest.writeInt(this.screenOrientation);
        dest.writeString(this.token);
        dest.writeInt(this.sdkType);
    }
    
    public static final Creator<BDPlatformSetting> CREATOR = new Creator<BDPlatformSetting>() {

        @Override
        public BDPlatformSetting createFromParcel(Parcel source) {
            BDPlatformSetting setting = new BDPlatformSetting();
            setting.setAppId(source.readLong());
            setting.setAppKey(source.readString());
            setting.setDomain(source.readInt() == 1 ? PlatformDomain.DOMAIN_DEBUG : PlatformDomain.DOMAIN_ONLINE);
            // The orientation goes through the filtering setter, so an unsupported value in the
            // parcel leaves the landscape default in place.
            setting.setScreenOrientation(source.readInt());
            setting.setToken(source.readString());
            setting.setSdkType(source.readInt());

            return setting;
        }

        @Override
        public BDPlatformSetting[] newArray(int size) {
            return new BDPlatformSetting[size];
        }

    };

    public void setDomain(PlatformDomain domain) {
        this.domain = domain;
    }

    public BDPlatformSetting() {

    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }
    
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getToken() {
        return token;
    }
    
    public void setScreenOrientation(int screenOrientation) {
        // Only landscape, portrait and sensor are accepted; any other ActivityInfo constant, such
        // as reverse landscape, is ignored, and the field keeps its previous value rather than
        // failing.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            this.screenOrientation = screenOrientation;
        }
    }
}
