/*
 * Integer result codes shared by the SDK's callbacks, with 0 for success and -1 for a generic
 * failure; the share codes step up from 100101, making cancel 100102 and failure 100103.
 */
package com.baidu.game.publish.base;

public final class BDErrorCode implements BaseCallback {


	/**
	 * EC_OK: 请求成功
	 */

	public static final int EC_OK = 0;
	/**
	 * EC_Error: 请求失败
	 */
	public static final int EC_Error = -1;

	/**
	 * 浮层功能组件
	 */
	public static final int FLOATVIEW_FUNCTION_BEGIN = 10000;
	public static final int FLOATVIEW_FUNCTION_END = 10100;
	/**
	 * Function codes count up from the range start: the float view is 10001 and the announcement
	 * 10002, both below the range end of 10100.
	 */
	public static final int FUNCTION_FLOATVIEW = FLOATVIEW_FUNCTION_BEGIN + 1;
	public static final int FUNCTION_ANNOUNCE = FLOATVIEW_FUNCTION_BEGIN + 2;

    /**
     * 登录成功
     */
    public static final int EC_LOGIN_SUCCESS = 1021;
    /**
     * 登录失败
     */
    public static final int EC_LOGIN_FAILED = 1022;
    /**
     * 需要登录
     */
    public static final int EC_NEEDLOGIN = 1004;

    /**
     * 切换账号
     */
    public static final int EC_CHANGE_USER = 2005;

    public static final int EC_BIND = 1100;

    /**
     * 调用分享组件成功
     */
    public static final int EC_SHARE_SUCCESS = 100101;
    /**
     * 分享组件取消操作
     */
    public static final int EC_SHARE_CANCELED = EC_SHARE_SUCCESS + 1;
    /**
     * 分享组件组件调用失败
     */
    public static final int EC_SHARE_FAILED = EC_SHARE_CANCELED + 1;


}
