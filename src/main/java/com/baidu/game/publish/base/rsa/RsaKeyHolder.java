/*
 * Builds an RSA public key from a stored modulus string and caches it in a field, so later calls
 * return the same key object. The modulus comes from BdpPrefs, or from a built-in value when
 * nothing is stored. setModulus stores a new modulus and drops the cached key.
 */
package com.baidu.game.publish.base.rsa;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.crypto.RsaCipher;
import com.baidu.game.publish.base.utils.BdpPrefs;

import java.security.interfaces.RSAPublicKey;

public class RsaKeyHolder {
    private RSAPublicKey getPublicKey;

    public RSAPublicKey getPublicKey(Context ctx) {
        if (getPublicKey != null) {
            return getPublicKey;
        }
        String m = loadModulus(ctx);
        // Fall back to the built-in modulus when none has been stored
        if (TextUtils.isEmpty(m)) {
            m = "897BC3F618C3E9E17EB4FA64F8BD67AAB94314297B57BF1A2081606F0040C7285BCF1C47F5F344C36D0FE2B2320DCF595EDA59703BC3649DFBE0F53FED341885";
        }
        getPublicKey = RsaCipher.createPublicKey(m, "10001");
        return getPublicKey;
    }

    public void setModulus(Context ctx, String modulus) {
        // The cache is cleared before storing, so the next getPublicKey reloads the modulus
        // instead of returning the key built from the old one.
        getPublicKey = null;
        BdpPrefs.setPrivateKey(ctx, modulus);
    }

    private static String loadModulus(Context ctx) {
        return BdpPrefs.getPrivateKey(ctx);
    }
}
