// Stand-in for com.bytedance.hume.readapk.HumeSDK (reads the channel written into the apk's
// signing block): the app here is not packed with a channel, so the channel is "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        return "1.0";
    }
}
