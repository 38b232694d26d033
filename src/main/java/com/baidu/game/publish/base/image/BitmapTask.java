/*
 * Background job that loads one image into an ImageView. It waits while the shared pause flag is
 * set, downloads http(s) URLs into the disk cache, decodes the cached file at the target size,
 * optionally processes the bitmap and stores it in the memory cache, and posts a DisplayBitmapTask
 * to the handler. Before and after each costly step it checks whether the view is now bound to a
 * different key, and drops the work if so. loadInfo.loadLock serializes the fetch and decode among
 * tasks that share that lock, and listener callbacks are posted to the handler rather than called
 * on this thread.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class BitmapTask implements Runnable {
    private final ImageLoaderConfiguration engine;
    private final ImageLoadingInfo loadInfo;
    private final Handler handler;
    private final ImageDownloader downloader;
    private final ImageOptions processor;

    private final CaptchaLoadCallback listener;
    private final ImageView imageView;
    private final String key, url;
    private final ImageSize size;

    public BitmapTask(ImageLoaderConfiguration engine, ImageLoadingInfo loadInfo, Handler handler) {
        this.engine = engine;
        this.loadInfo = loadInfo;
        this.handler = handler;

        downloader = engine.downloader;
        url = loadInfo.encodedUri;
        key = loadInfo.memoryCacheKey;
        imageView = loadInfo.imageView;
        size = loadInfo.targetSize;
        processor = loadInfo.options;
        listener = loadInfo.listener;
    }

    /**
     * ImageView被复用时通知取消并返回true
     */
    private boolean isViewReused() {
        // If the view was since given another image, the manager returns that image's key, so the
        // mismatch marks this task as stale. A null current key also counts as reused.
        String currentCacheKey = CaptchaManager.getInstance().getLoadingUriForView(imageView);
        boolean imageViewWasReused = !key.equals(currentCacheKey);
        if (imageViewWasReused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingCancelled();
                }
            });
        }
        return imageViewWasReused;
    }

    private void notifyLoadingFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadingFailed();
            }
        });
    }

    /**
     * Returns null on any failure, including OutOfMemoryError, and never throws; each failure path
     * posts onLoadingFailed.
     */
    private Bitmap fetchBitmap() {
        // Downloading first and then reading from the disk cache means a download error, which
        // downloadToCache only prints, can still fall back to a file cached earlier.
        Bitmap bitmap = null;
        try {
            downloadToCache(url);
            File imageFile = engine.diskCache.get(url);
            if (imageFile != null) {
                // The decoder is given a file-scheme URI built from the cached file's path, not
                // the bare path.
                String pathWithFile = ImageDownloader.Scheme.FILE.toUri(imageFile.getAbsolutePath());
                bitmap = decodeFile(pathWithFile);
                if (bitmap != null) {
                    return bitmap;
                }
            }

            notifyLoadingFailed();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            notifyLoadingFailed();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            notifyLoadingFailed();
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            notifyLoadingFailed();
            return null;
        }
    }

    @Override
    public void run() {
        Bitmap bitmap = null;

        // The pause flag is shared through the CaptchaManager singleton, so pausing affects every
        // task that has not yet passed this check.
        AtomicBoolean pause = CaptchaManager.getInstance().getPaused();
        // Waiting on pause requires holding pause's monitor, so the lock taken here is pause
        // itself.
        if (pause.get()) {
            synchronized (pause) {
                try {
                    // An interrupt while waiting ends the task without any listener callback.
                    pause.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        // This cheap check runs before taking the lock, so stale tasks do not queue behind a
        // running load.
        if (isViewReused()) {
            return;
        }

        ReentrantLock loadFromUriLock = loadInfo.loadLock;
        loadFromUriLock.lock();

        try {
            // Checked again after acquiring the lock, because waiting for it may have taken a long
            // time.
            if (isViewReused()) {
                return;
            }
            bitmap = fetchBitmap();
            // fetchBitmap has already posted onLoadingFailed on this path.
            if (bitmap == null) {
                return;
            }

            // isCancelled clears the thread's interrupt status, so the check after the lock reacts
            // only to an interrupt that arrives later.
            if (isViewReused() || isCancelled()) {
                return;
            }

            // The processed bitmap is cached under key, so later memory hits skip processing. When
            // in-memory caching is off, the bitmap is displayed unprocessed.
            if (processor.isCacheInMemory()) {
                Displayer displayer = processor.getDisplayer();
                bitmap = displayer.process(bitmap);
                engine.memoryCache.put(key, bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Unlocking in finally releases the lock on the early returns inside the try block
            // too.
            loadFromUriLock.unlock();
        }

        if (isViewReused() || isCancelled()) {
            return;
        }

        DisplayBitmapTask displayTask = new DisplayBitmapTask(bitmap, loadInfo);
        handler.post(displayTask);
    }

    private boolean isCancelled() {
        // Uses Thread.interrupted, which also resets the flag, so each interrupt is seen by only
        // one check.
        return Thread.interrupted();
    }

    private Bitmap decodeFile(String path) throws IOException {
        BitmapDecoder decoder = new BitmapDecoder(path, downloader, processor);
        // The scale type is derived from the view so that decoding can match how the view lays out
        // the image.
        ViewScaleType viewScaleType = ViewScaleType.fromImageView(imageView);
        Bitmap bitmap = decoder.decode(size, processor.getImageScaleType(), viewScaleType);
        return bitmap;

    }

    /**
     * Only http and https URIs open a download stream. IOExceptions are printed and swallowed, and
     * any opened stream is closed quietly.
     */
    private void downloadToCache(String url) {
        InputStream is = null;
        try {
            // 仅对http网络图片进行下载
            if (url.contains("http://") || url.contains("https://")) {
                is = downloader.getStream(url);
            }
            engine.diskCache.put(url, is, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }
    }
}
