/*
 * Base64 helpers: encode produces a single line with no breaks, and decode uses the default flags.
 */
package com.baidu.game.publish.base.crypto;

import android.util.Base64;

public class Base642 {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
