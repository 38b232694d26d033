package com.baidu.game.publish.base.utils;

import com.baidu.game.publish.base.crypto.AesStringCodec;

/**
 * Account names may be stored as the hex of AesStringCodec's cipher text.
 */
public class CryptoUtils {

    public static boolean isEncrypted(String text) {
        // Hex in whole 32-character blocks (16 bytes each), and it must also decrypt to non-null.
        return text != null && text.matches("([0-9a-fA-F]{32})+") && decrypt(text) != null;
    }

    public static String decrypt(String text) {
        return AesStringCodec.decryptHexString(text);
    }

    /** An 11-digit mobile number with its middle four digits hidden, e.g. 138****5678. */
    public static String formatMobileNo(String mobileNo) {
        if (mobileNo == null || !mobileNo.matches("\\d{11}")) {
            // Null and anything but exactly 11 digits come back unchanged.
            return mobileNo;
        }
        return mobileNo.substring(0, 3) + "****" + mobileNo.substring(7);
    }
}
