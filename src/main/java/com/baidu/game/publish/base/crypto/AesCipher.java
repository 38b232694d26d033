/*
 * Encrypts and decrypts whole byte arrays with AES in CBC mode with PKCS5 padding. One pair of
 * overloads takes the IV and the key as separate strings, encoded with the platform default
 * charset. The other pair takes one key whose first 16 bytes also serve as the IV, given as bytes
 * or as a UTF-8 string. generateKey makes a random 16-byte key for that second form. Each encrypt
 * and decrypt call builds its own Cipher, so calls share no state.
 */
package com.baidu.game.publish.base.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	/**
	 * The key's bytes must number 16, 24 or 32 and the IV's exactly 16, or init throws. Non-ASCII
	 * characters change the byte count under the default charset.
	 */
	public static byte[] decrypt(String iv, String key, byte[] originData) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		
		SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv.getBytes());
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, paramSpec);
		// The ciphertext length must be a multiple of 16, or IllegalBlockSizeException is thrown.
		// A wrong key or IV usually shows up as BadPaddingException.
		byte[] decryptBytes = cipher.doFinal(originData);
				
		return decryptBytes;
	}
	
	public static byte[] encrypt(String iv,  String key, byte[] originData) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException  {
		
		SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, paramSpec);
		// Padding adds 1 to 16 bytes, so 20 input bytes give 32 bytes out, and exactly 16 input
		// bytes also give 32.
		byte[] encryptBytes = cipher.doFinal(originData);
			
		return encryptBytes;
	}
	
	public static byte[] decrypt(byte[] keyiv, byte[] originData) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		
		// keyiv needs at least 16 bytes for the IV copy, and 16, 24 or 32 bytes to be a valid AES
		// key.
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyiv, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		// the first 16 bytes of the key also serve as the IV
		byte[] iv = new byte[16];
		System.arraycopy(keyiv, 0, iv, 0, 16);
		
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, paramSpec);
		byte[] decryptBytes = cipher.doFinal(originData);
				
		return decryptBytes;
	}
	
	public static byte[] encrypt(byte[] keyiv, byte[] originData) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException  {
		
		SecretKeySpec secretKeySpec = new SecretKeySpec(keyiv, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		
		// the first 16 bytes of the key also serve as the IV
		byte[] iv = new byte[16];
		System.arraycopy(keyiv, 0, iv, 0, 16);
		
		AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);
		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, paramSpec);
		byte[] encryptBytes = cipher.doFinal(originData);
			
		return encryptBytes;
	}
	
	public static byte[] decrypt(String keyiv, byte[] originData) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		// Here the key string is encoded as UTF-8, so its UTF-8 byte length is what must meet the
		// length rules above.
		return decrypt(keyiv.getBytes("utf-8"), originData);
	}
	
	public static byte[] encrypt(String keyiv, byte[] originData) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException  {
		return encrypt(keyiv.getBytes("utf-8"), originData);
	}
	
	public static byte[] generateKey() {
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(128);
			return keyGen.generateKey().getEncoded();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when no AES provider exists, and callers must treat a zero-length result as
		// no key.
		return new byte[]{};
	}
}
