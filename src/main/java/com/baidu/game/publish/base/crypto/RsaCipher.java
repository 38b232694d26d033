/*
 * Builds RSA public keys from modulus and exponent values. It encrypts data of any length with
 * PKCS1 padding by cutting the data into chunks the cipher accepts and encrypting each chunk
 * separately. Failures are printed and reported as a null key or an empty array, never thrown.
 */
package com.baidu.game.publish.base.crypto;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {
	
	private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	private static String ALGORITHM = "RSA";
	
	public static RSAPublicKey createPublicKey(byte[] modulus, byte[] publicExponent)  {
		// BigInteger reads these bytes as signed big-endian, so a leading byte of 0x80 or more
		// needs a 0x00 prefix to stay positive.
		BigInteger BIGmodulus =new BigInteger(modulus);
		BigInteger BIGpublicExponent = new BigInteger(publicExponent);
		RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(BIGmodulus, BIGpublicExponent);
		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance(ALGORITHM);
			PublicKey publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
			return (RSAPublicKey) publicKey;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static RSAPublicKey createPublicKey(String modulusHex, String publicExponentHex)  {

		// toByteArray adds that sign byte itself, so "ff" becomes {0x00, 0xff} and is read back as
		// 255.
		return createPublicKey(new BigInteger(modulusHex, 16).toByteArray(), new BigInteger(publicExponentHex, 16).toByteArray());
	}
	
	/**
	    * 对内容加密
	    */ 
		public static byte[] encrypt(Key publicKey, byte[] srcBytes) {
	            try {
	                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
	                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
	                int blockSize = cipher.getBlockSize();
	                int outputSize = cipher.getOutputSize(srcBytes.length);
	                int leavedSize = srcBytes.length % blockSize;
	                // The chunk count rounds up. With blockSize 100 and 250 input bytes,
	                // leavedSize is 50, giving 3 chunks of 100, 100 and 50 bytes, each with its
	                // own outputSize slot in crypted.
	                int blocksSize = leavedSize != 0 ? srcBytes.length / blockSize + 1 : srcBytes.length / blockSize;
	                byte[] crypted = new byte[blocksSize * outputSize];
	                
	                // encrypt block by block into the output buffer
	                int i = 0;
	                while(true) {
	                    // Stops once every byte is consumed. An empty input never enters a chunk
	                    // and returns an empty array.
	                    if (srcBytes.length - i*blockSize <= 0) {
	                        break;
	                    }
	                    if (srcBytes.length - i*blockSize > blockSize) {
	                    	// Each doFinal finishes one chunk and resets the cipher to its
	                    	// initialized state, so the next chunk starts a fresh RSA operation.
	                    	cipher.doFinal(srcBytes, i * blockSize, blockSize, crypted,
                                   i * outputSize);
	                    } else {
	                    	cipher.doFinal(srcBytes, i * blockSize, srcBytes.length - i * blockSize, crypted,
                                    i * outputSize);
	                    }
	                    
	                    i++;
	                }
	               
	                return crypted;
	            } catch (Exception e) {	                
	            	e.printStackTrace();
	            }
	        return new byte[]{};
	    }
}
