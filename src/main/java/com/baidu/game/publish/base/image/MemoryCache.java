/*
 * Contract for an in-memory store of bitmaps keyed by string.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

public interface MemoryCache {
    Bitmap get(String key);

    boolean put(String key, Bitmap value);
}
