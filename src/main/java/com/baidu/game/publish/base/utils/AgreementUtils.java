package com.baidu.game.publish.base.utils;

import android.os.Handler;
import android.os.Looper;

public class AgreementUtils {

    public static void runInBackground(Runnable runnable) {
        // A new thread per call; nothing bounds how many run at once.
        new Thread(runnable).start();
    }

    /** Posts to the main thread, also when called on it. */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
