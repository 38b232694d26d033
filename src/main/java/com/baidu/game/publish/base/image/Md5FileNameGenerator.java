/*
 * Turns a URI into a file name: the MD5 of its default-charset bytes is read as a signed
 * BigInteger, and its absolute value is written in base 36, so names contain only 0-9 and a-z.
 */
package com.baidu.game.publish.base.image;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        byte[] md5 = md5(imageUri.getBytes());
        BigInteger bi = new BigInteger(md5);
        return bi.abs().toString(36);
    }

    private byte[] md5(byte[] data) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
