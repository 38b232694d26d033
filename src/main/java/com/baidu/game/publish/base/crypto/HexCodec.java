/*
 * Converts byte arrays to lowercase hex text, two digits per byte with the high nibble first, and
 * parses such text back.
 */
package com.baidu.game.publish.base.crypto;

public class HexCodec {
	
	public static byte[] hexToBytes(String hexString) throws IllegalArgumentException {
		
		char[] hexChars = hexString.toCharArray();
		if (hexChars.length % 2 != 0) {
			throw new IllegalArgumentException();
		}
		
		byte[] bytes = new byte[hexChars.length / 2];
		for (int i = 0 ; i < hexChars.length; i = i + 2) {
			String hexSplit = new String(hexChars, i, 2);
			// Either case parses: "ff" gives 255, which the cast turns into byte -1. A non-hex
			// pair throws NumberFormatException.
			byte b = (byte)Integer.parseInt(hexSplit, 16);
			bytes[i / 2] = b;
		}
		return bytes;
	}
	
	public static String bytesToHex(byte[] bytes) {
		
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i ++) {
			// Masking before the shift discards sign extension, so byte -1 indexes 15 twice and
			// gives "ff".
			sb.append(hexDigits[(bytes[i] & 0xf0) >>> 4]);
			sb.append(hexDigits[bytes[i] & 0xf]);
		}
		return sb.toString();	
	}
		
   private static char[] hexDigits = {
       '0', '1', '2', '3', '4', '5',
       '6', '7', '8', '9', 'a', 'b',
       'c', 'd', 'e', 'f'
   }; 
}
