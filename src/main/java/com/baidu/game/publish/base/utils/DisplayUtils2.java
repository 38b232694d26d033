package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

public class DisplayUtils2 {

    /** The public download folder: a name for DownloadManager, and its path ending in "/". */
    public static final String downloadDirName = Environment.DIRECTORY_DOWNLOADS;
    public static final String downloadPath =
            Environment.getExternalStoragePublicDirectory(downloadDirName).getPath() + File.separator;
    public static final String cachePath =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "bdp_cache";

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
