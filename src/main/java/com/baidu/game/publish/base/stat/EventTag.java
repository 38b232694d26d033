/*
 * Statistics event record that is sent to the analytics endpoint. On creation it captures its id,
 * the device uptime, the wall-clock time and the current access token. Optional extra JSON can be
 * set whole or filled with error fields. toJson builds the upload form: extra travels
 * Base64-encoded as UTF-8 text. toLogString gives a readable form for debug logs. Tags sort by
 * creation uptime, which TagUploadRequest uses to order a batch.
 */
package com.baidu.game.publish.base.stat;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.crypto.Base642;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>功能描述:  上报的事件标识，按创建时的开机时长排序</p>
 */
public class EventTag implements Comparable<EventTag> {

    private int id;
    private long startElapsed;
    private long createdAt;
    private JSONObject extra;
    private String accessToken;

    /**
     * Takes snapshots at construction time, so a token that changes later does not affect this
     * tag.
     */
    protected EventTag(int id) {
	this.id = id;
	this.startElapsed = SystemClock.elapsedRealtime();
	this.createdAt = System.currentTimeMillis();
	this.accessToken = AccountManager.getInstance().getAccessToken();
	AccountManager.getInstance().getLoginUser();
    }

    public static EventTag create(int id) {
	return new EventTag(id);
    }
    
    /**
     * Prints the wall-clock createdAt. toJson instead derives its time from the uptime stamp, so
     * the two can differ if the clock changes.
     */
    public String toLogString(SimpleDateFormat dateFormat){
	String extend = extra == null ? "null" : extra.toString();
	return "id: " + id + ", time: " + dateFormat.format(new Date(createdAt)) + ", extend: " + extend;
    }

    /**
     * Replaces extra as a whole, dropping any error fields set earlier. Fields from a later
     * setErrorDetail call are added into the object passed here.
     */
    public EventTag setExtra(JSONObject extra) {
	this.extra = extra;
	return this;
    }

    /**
     * 			传递错误信息
     * @param event	事件
     * @param thirdType	第三方
     * @param errorCode	错误码
     * @param errorMessage 错误原因
     * @param orderId	订单号
     * @return
     */
    public EventTag setErrorInfo(String event, String thirdType, String errorCode, String errorMessage, String orderId) {
	return setErrorDetail(event, thirdType, errorCode, errorMessage, null, orderId);
    }

    /**
     * 
     * @param event		事件
     * @param thirdType 第三方
     * @param errorCode 错误码
     * @param errorMessage 错误原因
     * @param productId 产品id
     * @param orderId 订单id
     * @return
     */
    public EventTag setErrorDetail(String event, String thirdType, String errorCode, String errorMessage, String productId, String orderId) {
	// Creates extra on first use. A null productId or orderId becomes an empty string. A null
	// value for the other four fields leaves that key absent, because JSONObject.put removes a key
	// when given null. A JSONException is ignored, and the tag is returned as it is.
	try {
	    if (extra == null) {
		extra = new JSONObject();
	    }
	    extra.put("event", event);
	    extra.put("thirdType", thirdType);
	    extra.put("errorCode", errorCode);
	    extra.put("errorMessage", errorMessage);
	    extra.put("productId", productId == null ? "" : productId);
	    extra.put("orderId", orderId == null ? "" : orderId);
	} catch (JSONException e) {

	}
	return this;
    }

    public JSONObject toJson(SimpleDateFormat dateFormat) {

	// ID is sent as a string, and AccessToken only when it is non-empty. Any exception, such as an
	// encoding failure, is ignored, so the returned JSON may hold only some of the fields.
	JSONObject json = new JSONObject();
	try {
	    json.put("ID", String.valueOf(id));
	    json.put("TIME", dateFormat.format(new Date(TimeUtils.toCurrentTime(startElapsed))));

	    if (!TextUtils.isEmpty(accessToken)) {
		json.put("AccessToken", accessToken);
	    }

	    if (extra != null) {
		String extendJson = extra.toString();
		if (!TextUtils.isEmpty(extendJson)) {
		    json.put("ExtendJson", Base642.encode(extendJson.getBytes("utf-8")));
		    Logger.debug("extendJson: " + extendJson);
		}

	    }
	} catch (Exception e) {

	}
	return json;
    }

    /**
     * Ascending by startElapsed. For example, tags created at uptime 5000 ms and 3000 ms sort as
     * 3000 first; equal stamps compare as 0.
     */
    @Override
    public int compareTo(EventTag another) {
	return startElapsed < another.startElapsed ? -1 : (startElapsed == another.startElapsed ? 0 : 1);
    }

}
