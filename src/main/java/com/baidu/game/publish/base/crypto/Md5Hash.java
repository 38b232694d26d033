/*
 * Computes MD5 digests of byte arrays, either as 16 raw bytes or as 32 lowercase hex characters
 * via HexCodec.
 */
package com.baidu.game.publish.base.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hash {

	public static byte[] digest(byte[] content) {
		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("MD5");
			digester.update(content, 0, content.length);
			return digester.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return new byte[]{};
	}
	
	public static String digestHex(byte[] content) {
		byte[] digestBytes = digest(content);
		// digest returns an empty array rather than null when MD5 is unavailable, and that yields
		// an empty string here.
		if (digestBytes != null) {
			return HexCodec.bytesToHex(digestBytes);
		}
		return null;
	}
}
