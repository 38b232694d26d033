package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ImageUtils {

    /** Saves the bitmap to the gallery under the given name; null when it could not be saved. */
    public static String saveImage(Activity activity, Bitmap bitmap, String name) {
        // The description is left null; the returned string is the new image's content URI.
        return MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, null);
    }
}
