/*
 * Defines the string keys used in intent extras and JSON payloads exchanged with the SDK, plus the
 * integer flags for function results.
 */
package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BaseCallback;

/**
 * 百度空人SDK 交互接口
 * 
 */
public final class BDProtocolKeys implements BaseCallback {
	
	// 登录后sessionid
	public static final String USER_SESSIONID = "user_sessionid";
	
	// 登录后userid
	public static final String USER_ID = "user_id";
    
	// 登录后username
	public static final String USER_NAME = "user_name";

	// 登录参数
	public static final String USER_LOGIN_STATE = "user_login_state";
	
	/**
	 * Read by OperationRouter.launch; a value between 10000 and 10100, both excluded, is routed to
	 * the float-view handler.
	 */
	public static final String FUNCTION_CODE = "function_code";
	
	public static final String FUNCTION_MESSAGE = "message";
	
	/**
	 * OPHelper's callbacks read this key from JSON responses, treating 2005 as account switching,
	 * 1021 as float window loaded and 1004 as an invalid session.
	 */
	public static final String FUNCTION_STATE_CODE = "state_code";
	
	//空人支付接入参数
	public static final String FUNCTION_ORDER_ID = "cp_order_id",
							   FUNCTION_AMOUNT = "cp_amount",
							   FUNCTION_PAY_DESC = "cp_pay_desc",
							   FUNCTION_GAMEBI_NAME = "cp_gamebi_name",
							   FUNCTION_EXCHANGE_RATIO = "cp_exchange_ratio";
	
	// 定额：支付信息字段
	public static final String FUNCTION_ORDERINFO = "payorderinfo";

	public static final String FUNCTION_RESULTDESC = "resultDesc";
	
	/**
	 * OPHelper's init callback treats any value other than 1 under this key, or a missing key, as
	 * failure.
	 */
	public static final String FUNCTION_INIT_STATE_CODE = "init_state";

	/**
	 * Result flags 1, 2 and 3 respectively.
	 */
	public static final int  FUNCTION_FLAG_NORMAL        	= 1,
							 FUNCTION_FLAG_FORCE_CLOSE    	= 2,
							 FUNCTION_FLAG_CONFIG_FAILED  	= 3;
}
