/*
 * Result codes passed to the game's IResponse callbacks: each success is 0 (RESULT_OK), each
 * failure is negative, and the feature codes are grouped in tens (-10 init, -20 login, -30 pay,
 * -40 bind and so on).
 */
package com.baidu.game.publish.base;

public interface ResultCode {
	
	int RESULT_OK = 0;
	int RESULT_NET_ERROR = -1;
	int RESULT_PARSE_ERROR = -2;
	
	
	int INIT_SUCCESS = RESULT_OK;
	int INIT_FAIL = -10;
	
	
	int LOGIN_SUCCESS = RESULT_OK;
	int LOGIN_CANCEL = -20;
	int LOGIN_FAIL = -21;
	
	
	int BIND_SUCCESS = RESULT_OK;
	/**
	 * -40 is also the raw bind-cancel code that the facade's bind and pay-check adapters match.
	 */
	int BIND_CANCEL = -40;
	public int BIND_FAIL = -41;
	public int SESSION_INVALID = RESULT_OK;
	
	
	int PAY_SUCCESS = RESULT_OK;
	int PAY_CANCEL = -30;
	int PAY_FAIL = -31;
	int PAY_SUBMIT_ORDER = -32;
	
	int PAY_CHECK_SUCCESS = RESULT_OK;
	public int PAY_CHECK_CANCEL = -50;
	public int PAY_CHECK_FAIL = -51;
	
	//第三方分享结果码
	public int SHARE_SUCCESS = RESULT_OK;
	public int SHARE_CANCEL = -60;
	public int SHARE_FAILED = -61;
	
	int DISAGREE = -70;
	
	public int AGREE = 0;
	
	public int ONTAG_SUCCESS = 0;
	/**
	 * Same value as RESULT_PARSE_ERROR (-2), so the code alone cannot tell the two apart.
	 */
	public int ONTAG_FAIL = -2;
 
}
