/*
 * Converts between integers and little-endian byte arrays, lowest byte first.
 */
package com.baidu.game.publish.base.crypto;

public class ByteUtils {

	// reads the first four bytes as a little-endian int
	public static int bytesToInt(byte[] bytes) {

		int value = 0;
		// Builds b3·2^24 + b2·2^16 + b1·2^8 + b0, adding 256 to undo each byte's sign, so {1, 2,
		// 0, 0} gives 513. Int overflow wraps, so a top byte of 0x80 or more yields a negative
		// value, and at least four bytes are required.
		for (int i = 0; i < 3; i++) {
			if (bytes[3 - i] < 0) {
				value += 256;
			}
			value += bytes[3 - i];
			value = value * 256;
		}
		if (bytes[0] < 0) {
			value += 256;
		}
		value += bytes[0];
		return value;
	}

	public static byte[] longToBytes(long xi) {

		byte abyte0[] = new byte[8];
		abyte0[0] = (byte) (int) (xi & 255L);
		abyte0[1] = (byte) (int) (xi >> 8 & 255L);
		abyte0[2] = (byte) (int) (xi >> 16 & 255L);
		abyte0[3] = (byte) (int) (xi >> 24 & 255L);
		abyte0[4] = (byte) (int) (xi >> 32 & 255L);
		abyte0[5] = (byte) (int) (xi >> 40 & 255L);
		abyte0[6] = (byte) (int) (xi >> 48 & 255L);
		abyte0[7] = (byte) (int) (xi >> 56 & 255L);
		return abyte0;
	}

	public static byte[] shortToBytes(short xi) {

		byte abyte0[] = new byte[2];
		abyte0[0] = (byte) (int) (xi & 255L);
		abyte0[1] = (byte) (int) (xi >> 8 & 255L);
		return abyte0;
	}
}
