/*
 * Gives each registered callback a unique long id and stores it in a synchronized map under that
 * id. A null callback is not stored and gets INVALID_ID.
 */
package com.baidu.game.publish.base.operation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Callback registration center.
 * 
 */
public final class CallbackRegistry {
	
	private static final long BDSDK_BASE_ID = 518630185893888L, 
							  INVALID_ID = -7396041530340802560L;
	
	/**
	 * The counter is incremented before use, so the first id issued is BDSDK_BASE_ID + 1.
	 */
	private static AtomicLong idCounter = new AtomicLong(BDSDK_BASE_ID);
	
	private static Map<Long, IOPSDKCallBack> callbacks = 
			Collections.synchronizedMap(new HashMap<Long, IOPSDKCallBack>());
	
	public static long register(IOPSDKCallBack callback) {
		if (callback == null) {
			return INVALID_ID;
		}
		// The atomic increment keeps ids distinct when several threads register at once.
		long id = idCounter.incrementAndGet();
		callbacks.put(id, callback);
		return id;
	}	
}
