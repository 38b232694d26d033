/*
 * Supplies the default image-loader parts: a Md5FileNameGenerator, a disk cache in the
 * "uil-images" cache directory, an LRU memory cache and an HTTP downloader.
 */
package com.baidu.game.publish.base.image;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Defaults for the parts a configuration leaves unset.
 */
public class DefaultConfigFactory {

    public static FileNameGenerator createFileNameGenerator() {
        return new Md5FileNameGenerator();
    }

    /**
     * Returns null when the cache directory cannot be opened.
     */
    public static DiskCache2 createDiskCache(Context context, FileNameGenerator fileNameGenerator, long diskCacheSize, int diskCacheFileCount) {
        File dir = CaptchaManager.getDiskCache(context, "uil-images");
        try {
            // The disk cache gets null as its second argument; if its constructor throws
            // IOException, the caller receives null instead of a cache.
            return new DiskCache(dir, null, fileNameGenerator, diskCacheSize, diskCacheFileCount);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A size of 0 means an eighth of the heap.
     */
    public static MemoryCache createMemoryCache(Context context, int memoryCacheSize) {
        if (memoryCacheSize == 0) {
            // The size comes from the maximum heap, so 256 MB of heap gives 32 MB; it is capped at
            // Integer.MAX_VALUE so the int cast cannot overflow.
            memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        }
        return new LruMemoryCache(memoryCacheSize);
    }

    public static ImageDownloader createImageDownloader(Context context) {
        return new ImageDownloader() {
            @Override
            protected InputStream getNetworkStream(String scheme) throws IOException {
                // The scheme argument is opened as a full URL string. Connecting may take 5 s and
                // each read 20 s; past either limit the call fails with an IOException.
                HttpURLConnection conn = (HttpURLConnection) new URL(scheme).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(20000);
                return conn.getInputStream();
            }
        };
    }
}
