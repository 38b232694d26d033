/*
 * Event tag for performance data. TagUploadRequest includes it in an upload only when SdkConfig
 * reports that performance logging is supported.
 */
package com.baidu.game.publish.base.stat;

import android.os.SystemClock;

import com.baidu.game.publish.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceTag extends EventTag{

  
    /** 
     * Description: 构造方法 
     * @param id
     */
    protected PerformanceTag(int id) {
	super(id);
    }
    
    public static PerformanceTag create(int id){
	return new PerformanceTag(id);
    }
    
    
    
    /**
     * Replaces extra with the current uptime (devicestart) and the state as "1" or "0", and
     * returns this same object typed as EventTag.
     */
    public EventTag withState(boolean state){
	long elap = SystemClock.elapsedRealtime();
	try{
	    JSONObject extra = new JSONObject();
	    extra.put("devicestart", String.valueOf(elap));
	    extra.put("state", state ? "1" : "0");
	    setExtra(extra);
	}catch(JSONException e){
	    Logger.error("build performance tag fail: " + elap + ","+state);
	}
	return this;
    }

}
