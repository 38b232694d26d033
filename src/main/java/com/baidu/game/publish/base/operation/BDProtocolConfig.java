package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BaseCallback;

/**
 * 协议相关的配置
 * 
 */
public class BDProtocolConfig implements BaseCallback {

	// ----------------------------
	// 悬浮窗相关协议号

	// 起始
	public static final int FLOATVIEW_FUNCTION_BEGIN = 10000;

	// 终止
	public static final int FLOATVIEW_FUNCTION_END = FLOATVIEW_FUNCTION_BEGIN + 100;

	// 显示悬浮窗
	public static final int FUNCTION_FLOATVIEW = FLOATVIEW_FUNCTION_BEGIN + 1;

	// 显示公告
	public static final int FUNCTION_ANNOUNCE = FLOATVIEW_FUNCTION_BEGIN + 2;

	
}
