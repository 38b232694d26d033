/*
 * Disk-backed image store over DiskLruCache, with one value per entry. Network URLs are keyed by
 * the generated file name, while other URIs are used as the key unchanged. The constructor
 * validates its arguments, turns zero limits into unlimited, and opens the cache with an optional
 * fallback directory. put streams data into an editor and commits only after a complete copy; get
 * returns the stored file.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把bitmap数据持久化,方便下次再获取
 */
public class DiskCache implements DiskCache2 {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    protected DiskLruCache diskLruCache;
    protected final FileNameGenerator fileNameGenerator;
    /**
     * The same size is used for the BufferedOutputStream and for the copyStream chunk.
     */
    protected int bufferSize = 32 * 1024; // 32 Kb

    public DiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
        this(cacheDir, null, fileNameGenerator, cacheMaxSize, 0);
    }

    public DiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize,
            int cacheMaxFileCount) throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cache dir 为空");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException("cacheMaxSize 不能小于0");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cacheMaxFileCount 不能小于0");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator 不能为空");
        }

        // A zero size or file-count limit means no limit.
        if (cacheMaxSize == 0) {
            cacheMaxSize = Long.MAX_VALUE;
        }
        if (cacheMaxFileCount == 0) {
            cacheMaxFileCount = Integer.MAX_VALUE;
        }

        this.fileNameGenerator = fileNameGenerator;
        open(cacheDir, reserveCacheDir, cacheMaxSize, cacheMaxFileCount);
    }

    private void open(File cacheDir, File reserveDiskCache, long dirMaxSize, int fileMaxCount) throws IOException {
        try {
            // One value per key; index 0 is the slot used by both get and put.
            diskLruCache = DiskLruCache.open(cacheDir, 1, 1, dirMaxSize, fileMaxCount);
        } catch (IOException e) {
            e.printStackTrace();
            // The reserve directory is tried once, with a null reserve so there is no further
            // fallback. If nothing opened, the latest IOException is thrown.
            if (reserveDiskCache != null) {
                open(reserveDiskCache, null, dirMaxSize, fileMaxCount);
            }
            if (diskLruCache == null) {
                throw e;
            }
        }
    }

    /**
     * 根据图片地址生成缓存key
     */
    public String getCacheKey(String imageUri) {

        /**
         * 仅仅处理网络图片的缓存，其他本地图片不做其他处理
         */

        if (imageUri.contains("http://") || imageUri.contains("https://")) {
            String fileName = fileNameGenerator.generate(imageUri);
            return fileName;
        }
        return imageUri;
    }

    @Override
    public File get(String imageUri) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskLruCache.get(getCacheKey(imageUri));
            // Returns the file of value 0, or null when the entry is absent or an IOException
            // occurs.
            return snapshot == null ? null : snapshot.getFile(0);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }

    @Override
    public boolean put(String imageUri, InputStream stream, IoUtils.CopyListener copyListener) throws IOException {
        DiskLruCache.Editor editor = diskLruCache.edit(getCacheKey(imageUri));
        // edit gives null when no editor is available for this key; put then returns false without
        // reading the stream.
        if (editor == null) {
            return false;
        }

        OutputStream os = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
        boolean copied = false;
        try {
            copied = IoUtils.copyStream(stream, os, copyListener, bufferSize);
        } finally {
            IoUtils.closeQuietly(os);
            // The copy is committed only when it finished. Otherwise the edit is aborted, so a
            // partial download is discarded.
            if (copied) {
                editor.commit();
            } else {
                editor.abort();
            }
        }
        return copied;
    }
}
