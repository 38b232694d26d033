/*
 * Converts strings to and from AES ciphertext through AesCipher, using one fixed string as both
 * key and IV. Text is encoded as UTF-8 and HexCodec handles the hex form. Failures come back as
 * null or an empty array instead of exceptions.
 */
package com.baidu.game.publish.base.crypto;

public class AesStringCodec {

	public static String decryptHexString(String cipherText) {
		
		// This runs outside the try, so an odd-length or non-hex input throws
		// IllegalArgumentException to the caller instead of returning null.
		byte[] originData = HexCodec.hexToBytes(cipherText);
		
		try {
			byte[] plainbytes = AesCipher.decrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", originData);
			return new String(plainbytes, "utf-8");
		} catch (Exception e) {
			return null;
		}
		

	}
	
	public static String encryptToHex(String plainText) {
		byte[] plainbytes;
		try {
			plainbytes = plainText.getBytes("utf-8");
			byte[] cipherbytes = AesCipher.encrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", plainbytes);
			return HexCodec.bytesToHex(cipherbytes);
		} catch (Exception e) {
			return null;
		} 
	}
	
	public static byte[] encryptToBytes(String plainText) {
		byte[] plainbytes;
		try {
			plainbytes = plainText.getBytes("utf-8");
			byte[] cipherbytes = AesCipher.encrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", plainbytes);
			return cipherbytes;
		} catch (Exception e) {
			return new byte[]{};
		} 
	}
	
	public static String decryptBytes(byte[] originData) {
		try {
			byte[] plainbytes = AesCipher.decrypt("YOUR_AES_KEY_16B", "YOUR_AES_KEY_16B", originData);
			return new String(plainbytes, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}
}
