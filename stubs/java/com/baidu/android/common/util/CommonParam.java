// Stand-in for com.baidu.android.common.util.CommonParam (a common device-id library): the
// CUID is an id generated once and kept in the app's preferences.
package com.baidu.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CommonParam {
    public static synchronized String getCUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("stub_common_param", Context.MODE_PRIVATE);
        String cuid = sp.getString("cuid", null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString("cuid", cuid).commit();
        }
        return cuid;
    }
}
