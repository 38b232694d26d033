// Stand-in for com.bun.miitmdid.core.MdidSdkHelper (MSA OAID SDK): reports a supported device whose
// OAID is an id generated once per process.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();

    /** Answers the listener at once and returns 0 (no error). */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return OAID;
            }
        });
        return 0;
    }
}
