/*
 * Holds the settings a game gives the SDK through plain getters and setters, with defaults of
 * landscape, release domain, online mode, ads off, gray mode off and splash shown. It travels
 * between components as a Parcelable: writeToParcel encodes each enum and boolean as an int, and
 * CREATOR decodes them in the same sequence, so the two must change together.
 */
package com.baidu.game.publish.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings the game passes to the SDK; the parcel layout is appID, appKey, then six ints in a
 * fixed order.
 */
public final class BDGameSDKSetting implements Parcelable, BaseCallback {

    public enum Orientation {
        PORTRAIT,
        LANDSCAPE;
    }
    
    public enum Domain {
        RELEASE,
        DEBUG;
    }
    
    public enum SDKMode {
        ONLINE,
        WEAK_LINE;
    }

    private long appID;
    private String appKey;

    private Orientation orientation = Orientation.LANDSCAPE;

    private Domain domain = Domain.RELEASE;

    private SDKMode mode = SDKMode.ONLINE;

    private boolean enableAds = false;

    private boolean grayMode = false;

    private boolean isShowSplash = true;

    public BDGameSDKSetting() {

    }

    public long getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public Domain getDomain() {
        return domain;
    }

    public SDKMode getMode() {
        return mode;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public boolean isGrayMode() {
        return grayMode;
    }

    public boolean isShowSplash() {
        return isShowSplash;
    }

    public void setAppID(long appID) {
        this.appID = appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    public void setEnableAds(boolean enableAds) {
        this.enableAds = enableAds;
    }

    public void setGrayMode(boolean grayMode) {
        this.grayMode = grayMode;
    }

    public void setMode(SDKMode mode) {
        this.mode = mode;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setShowSplash(boolean isShowSplash) {
        this.isShowSplash = isShowSplash;
    }

    public static final Creator<BDGameSDKSetting> CREATOR = new Creator<BDGameSDKSetting>() {

        @Override
        public BDGameSDKSetting createFromParcel(Parcel source) {
            BDGameSDKSetting setting = new BDGameSDKSetting();
            setting.setAppID(source.readLong());
            setting.setAppKey(source.readString());
            // Domain reads 0 as DEBUG and anything else as RELEASE, matching writeToParcel's 0 for
            // DEBUG and 1 otherwise.
            setting.setDomain(source.readInt() == 0 ? Domain.DEBUG : Domain.RELEASE);
            setting.setOrientation(source.readInt() == 0 ? Orientation.PORTRAIT : Orientation.LANDSCAPE);
            // Mode pairs the other way round from Domain: 0 stands for ONLINE, so any other value,
            // such as 2, decodes as WEAK_LINE.
            setting.setMode(source.readInt() == 0 ? SDKMode.ONLINE : SDKMode.WEAK_LINE);
            // Booleans are decoded by equality with 1, so any other int reads as false; showSplash
            // comes before grayMode here and in writeToParcel.
            setting.setEnableAds(source.readInt() == 1);
            setting.setShowSplash(source.readInt() == 1);
            setting.setGrayMode(source.readInt() == 1);
            return setting;
        }

        @Override
        public BDGameSDKSetting[] newArray(int size) {
            return new BDGameSDKSetting[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(appID);
        dest.writeString(appKey);
        // Enums are compared with equals on the constant, so a null field takes the non-zero
        // branch: a null domain writes 1 and reads back as RELEASE.
        dest.writeInt(Domain.DEBUG.equals(domain) ? 0 : 1);
        dest.writeInt(Orientation.PORTRAIT.equals(orientation) ? 0 : 1);
        dest.writeInt(SDKMode.ONLINE.equals(mode) ? 0 : 1);
        dest.writeInt(enableAds ? 1 : 0);
        dest.writeInt(isShowSplash ? 1 : 0);
        dest.writeInt(grayMode ? 1 : 0);
    }
}
