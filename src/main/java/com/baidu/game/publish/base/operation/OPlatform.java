package com.baidu.game.publish.base.operation;

import android.app.Activity;
import android.app.Application;

import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.BaseCallback;

/**
 * 百度空人SDK 交互接口
 * 
 */
public class OPlatform implements BaseCallback {

	private static OperationManager mOPlatformInternal = OperationManager.getInstance();

	/**
	 * 关闭悬浮窗
	 */
	public static void closeFloatWindow() {
		// Any exception from closing is swallowed, so this call never throws.
		try {
			mOPlatformInternal.dismissFloatWindow();
		} catch (Exception e) {
			
		}
	}

	/**
	 * 获取悬浮窗数据
	 */
	public static void getFloatWindowData(IOPSDKCallBack callback) {
		mOPlatformInternal.requestFloatWindow(callback);
	}

	/**
	 * 
	 * 初始化平台功能，传入初始化参数与回调函数
	 * 
	 * @param activity
	 *            用于获取系统中关键参数
	 * @param config
	 *            用于传递初始化参数，可在{@link BDPlatformSettings}查看详情
	 * @param completeListener
	 *            用于传递回调函数，可在IOPSDKCallBack中查看详情
	 */
	public static void init(Activity activity, BDPlatformSettings config, IOPSDKCallBack completeListener) {
		mOPlatformInternal.init(activity, config, completeListener);
	}

	/**
	 * 功能初始化
	 * 
	 * @param application
	 *            Application
	 */
	public static void initApplication(Application application) {
		mOPlatformInternal.setApplication(application);
	}

	/**
	 * 刷新悬浮窗消息提醒
	 * 
	 * @param count
	 */
	public static void refreshSuspendWindowMessage(int count) {
		mOPlatformInternal.refreshSuspendWindowMessage(count);
	}

	/**
	 * User logged out, or the account is switched.
	 */
	public static void resetLoginState() {
		mOPlatformInternal.resetLoginState();
	}

	/**
	 * 设置session验证的回调
	 * 
	 * @param callback
	 *            返回当前session是否有效
	 */
	public static void setSessionFailedCallBack(IOPSDKCallBack callback) {
		mOPlatformInternal.setSessionFailedCallBack(callback);
	}

	/**
	 * 
	 * 设置百度浮动窗口的回调函数
	 * 
	 * @param callback
	 *            用于传递回调函数，可以在IOPSDKCallBack中查询详情
	 */
	public static void setSuspendWindowCallBack(IOPSDKCallBack callback) {
		mOPlatformInternal.setSuspendWindowCallBack(callback);
	}


	/**
	 * Kept as a no-op.
	 */
	@Deprecated
	public static void closeSuspenstWindow() {
	}

	
	@Deprecated
	public static void setSuspensionWindowVisibility(boolean isShow) {
	}

	/**
	 * 显示退出对话框
	 * 
	 * @param activity
	 *            当前Activity
	 * @param exitListener
	 *            退出对话框的回调
	 */
	public static void showExitDialog(Activity activity,BDExitListener exitListener) {
		mOPlatformInternal.showExitDialog(activity,exitListener);
	}

	/**
	 * 用于显示HUB,悬浮窗消息盒子
	 * 
	 * @param activity
	 */
	public static void showFloatView(Activity activity) {
		mOPlatformInternal.startOperation(activity);
	}
}
