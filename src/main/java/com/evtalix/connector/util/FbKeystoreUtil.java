/*
 * Reads the app's own signatures with GET_SIGNATURES, digests each one and Base64-encodes it,
 * returning the hashes in signature order. Any failure is printed, and the hashes collected up to
 * that point are returned, so an empty list means either no signatures or an early failure.
 */
package com.evtalix.connector.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Key hashes of the app's signing certificates (Base64 of SHA-1), as a Facebook app setting asks
 * for; each is written to the log.
 */
public class FbKeystoreUtil {
    public static List<String> getKeyHashes(Context context) {
        List<String> hashes = new ArrayList<>();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    // A fresh digest for each signature, so each hash covers exactly one
                    // certificate.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // NO_WRAP keeps the hash on one line with no trailing newline, ready to paste.
                    String hash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                    H5GameLog.showLogI("KeyHash: " + hash);
                    hashes.add(hash);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashes;
    }
}
