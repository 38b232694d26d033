/*
 * Bitmap memory cache bounded by total bitmap bytes, which evicts the least recently accessed
 * entries. A LinkedHashMap in access order keeps the eldest entry at the head of iteration. put
 * adds the new bitmap's bytes, subtracts any replaced entry, then trims. Map access and size
 * changes happen under the instance lock.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class LruMemoryCache implements MemoryCache {
    private final LinkedHashMap<String, Bitmap> map;

    /**
     * size is the byte sum of all cached bitmaps, in the same unit as maxSize.
     */
    private int size;
    private int maxSize;

    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // accessOrder true makes get move an entry to the tail, so reads count as use; that is why
        // get also locks.
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    private int sizeOf(String key, Bitmap value) {
        // Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400 × 100 = 40000
        // bytes.
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * 返回返回参数{@code key}对应的value, 如果{@code key}在缓存中.
     *
     * @throws NullPointerException 如果{@code key}为{@code null}
     */
    @Override
    public final Bitmap get(String key) {
        Objects.requireNonNull(key, "key == null");

        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            size += sizeOf(key, value);
            Bitmap previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }

        // Trimming happens outside put's lock, and each eviction step retakes the lock.
        trimToSize(maxSize);
        return true;

    }

    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                // The head of the access-ordered map is the least recently used entry.
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= sizeOf(key, value);
            }
        }
    }

}
