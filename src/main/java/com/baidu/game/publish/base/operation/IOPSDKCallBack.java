/*
 * Abstract callback that receives one string of response data.
 */
package com.baidu.game.publish.base.operation;

public abstract class IOPSDKCallBack {
	public abstract void onResponse(String data);
}
