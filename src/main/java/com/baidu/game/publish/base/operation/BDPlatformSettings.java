/*
 * Holds the launch options passed to the operation platform: game mode, app id and key, ad switch,
 * screen orientation and version name. The fields are plain mutable state with getters and setters
 * and no validation.
 */
package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BaseCallback;

/**
 * 空人平台参数设定
 * 
 */
public class BDPlatformSettings implements BaseCallback {

	// 游戏运行环境
	public enum GameMode implements BaseCallback {
		// 联网模式
		ONLINE(0), 
		// 单机模式
		SINGLE(1);
		/**
		 * ONLINE carries 0 and SINGLE carries 1.
		 */
		private final int value;

		GameMode(int value) {
			this.value = value;	
		}
		public int getValue() {
			return value;
		}
	}

	// 当前游戏模式
	private GameMode mGameMode;

	/**
	 * Orientation codes: landscape is 1 and portrait is 0, which is also the default for mOrient.
	 */
	public static int SCREEN_ORIENTATION_LANDSCAPE = 1;

	public static int SCREEN_ORIENTATION_PORTRAIT = 0;

	// 屏幕方向
	private int mOrient = SCREEN_ORIENTATION_PORTRAIT;

	// 游戏编号
	private String mAppid;

	// 游戏密钥
	private String mAppkey;

	private String mVersionName;

	// 是否开启广告
	private boolean bEnableAds;


	/**
	 * Leaves the orientation at portrait and the version name at null.
	 */
	public BDPlatformSettings(GameMode mGameMode, String mAppid,
							  String mAppkey,  boolean bEnableAds) {
		super();
		this.mGameMode = mGameMode;
		this.mAppid = mAppid;
		this.mAppkey = mAppkey;
		this.bEnableAds = bEnableAds;
	}

	/**
	 * Leaves the game mode, app id, key and version name null, ads off, and the orientation
	 * portrait until the setters run.
	 */
	public BDPlatformSettings() {
	}

	public String getAppid() {
		return mAppid;
	}

	public String getAppkey() {
		return mAppkey;
	}

	public GameMode getGameMode() {
		return mGameMode;
	}

	public int getOrient() {
		return mOrient;
	}

	public String getmVersionName(){
		return mVersionName;
	}

	public boolean isEnableAds() {
		return bEnableAds;
	}

	public void setAppid(String mAppid) {
		this.mAppid = mAppid;
	}

	public void setAppkey(String mAppkey) {
		this.mAppkey = mAppkey;
	}

	public void setEnableAds(boolean bEnableAds) {
		this.bEnableAds = bEnableAds;
	}

	public void setGameMode(GameMode mGameMode) {
		this.mGameMode = mGameMode;
	}

	public void setOrient(int mOrient) {
		this.mOrient = mOrient;
	}

	public void setmVersionName(String mVersionName) {
		this.mVersionName = mVersionName;
	}
}
