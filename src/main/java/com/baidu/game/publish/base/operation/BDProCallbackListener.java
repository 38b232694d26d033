/*
 * Static dispatch hub for SDK events: init, login, session failure, API-login support and
 * suspend-window user change. Each event has one listener slot, set by its setter, and the last
 * setter call wins. When a slot is empty, the event goes to a fallback that drops the message and
 * relaunches the app's launch activity.
 */
package com.baidu.game.publish.base.operation;

import android.content.Intent;

import com.baidu.game.publish.base.BaseCallback;

/**
 * 百度空人SDK 回调接口
 * 
 */
public class BDProCallbackListener implements BaseCallback {

	private static IOPSDKCallBack mOnLoginProcessListener;

	private static IOPSDKCallBack mOnsessionFailedListener;

	private static IOPSDKCallBack mSuspendWindowListener;

	private static IOPSDKCallBack mSupportForAPIListner;

	private static IOPSDKCallBack mOnInitCompleteListener;

	// Default handling when no listener is set: relaunch the app's launch activity
	private static IOPSDKCallBack mIOPSDKCallBack = new IOPSDKCallBack(){

		@Override
		public void onResponse(String arg) {
			// Depends on the package declaring a launch activity, because
			// getLaunchIntentForPackage returns null otherwise.
			Intent intent = OperationManager.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(OperationManager.getInstance().getContext().getPackageName());  
	        // CLEAR_TOP finishes any activities above an existing instance of the launch activity
	        // instead of stacking a new copy over them.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
	        OperationManager.getInstance().getContext().startActivity(intent);
		}
		
	};
	
	
	/**
	 * 初始化结果 以及 错误代码
	 * 
	 * @param message
	 */
	public static void onInitComplete(String message){
		if(mOnInitCompleteListener!=null){
			mOnInitCompleteListener.onResponse(message);
		}else{
			// With no listener, the message is discarded and the fallback relaunches the app.
			mIOPSDKCallBack.onResponse(null);
		}
	}
	
	/**
	 * 登录结果 以及 错误代码
	 * 
	 * @param message
	 */
	public static void onLoginProcess(String message) {
		
		if (mOnLoginProcessListener != null) {
			mOnLoginProcessListener.onResponse(message);
		}
		else{
			mIOPSDKCallBack.onResponse(null);
		}
	}

	/**
	 * 登录失效通知
	 * 
	 * @param message
	 */
	public static void onSessionFailed(String message) {
		if (mOnsessionFailedListener != null) {
			mOnsessionFailedListener.onResponse(message);
		}
		else{
			mIOPSDKCallBack.onResponse(null);
		}

	}

	public static void onSupportForAPILoginProcess(String msg) {
		if (mSupportForAPIListner != null) {
			mSupportForAPIListner.onResponse(msg);
		}else{
			mIOPSDKCallBack.onResponse(null);
		}
	}

	public static void onSuspendWindowChangeUser(String message) {
		if (mSuspendWindowListener != null) {
			mSuspendWindowListener.onResponse(message);
		}else{
			mIOPSDKCallBack.onResponse(null);
		}
	}

	/**
	 * Passing null restores the relaunch fallback for this event, and the same holds for each
	 * setter below.
	 */
	public static void setOnInitCompleteListener(IOPSDKCallBack callback) {
		mOnInitCompleteListener = callback;
	}
	
	public static void setOnLoginProcessListener(IOPSDKCallBack callback) {
		mOnLoginProcessListener = callback;
	}

	public static void setOnsessionFailedListener(IOPSDKCallBack callback) {
		mOnsessionFailedListener = callback;
	}

	public static void setSupportForAPIListner(IOPSDKCallBack setSupportForAPIListner) {
		mSupportForAPIListner = setSupportForAPIListner;
	}

	public static void setSuspendWindowListener(IOPSDKCallBack callback) {
		mSuspendWindowListener = callback;
	}
}
