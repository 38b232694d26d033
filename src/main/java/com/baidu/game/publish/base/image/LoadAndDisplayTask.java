/*
 * Runnable from the display pool that serves a request from the disk cache. It waits while loading
 * is paused, then takes the request's per-URI lock. It decodes the cached file to the target size,
 * rotates it by EXIF, and optionally processes it and stores it in the memory cache. It then posts
 * a DisplayBitmapTask to the handler; on a disk miss it submits a BitmapTask to the task pool
 * instead. Between steps it rechecks that the view still wants this request and stops if not.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.game.publish.base.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class LoadAndDisplayTask implements Runnable {

    private final ImageLoaderConfiguration configuration;
    private final ImageDownloader downloader;
    private final Handler handler;
    private final ExecutorService taskExecutor;

    private final ImageLoadingInfo loadingInfo;

    private final String uri;
    private final String memoryCacheKey;
    private final ImageView imageView;
    private final ImageSize targetSize;
    private final ImageOptions options;
    private final CaptchaLoadCallback listener;

    /**
     * Thread.interrupted() clears the interrupt flag, and failure is posted only when the thread
     * was not interrupted.
     */
    private void fireLoadingFailed()
    {
        if(!Thread.interrupted()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingFailed();
                }
            });
        }
    }

    public LoadAndDisplayTask(ImageLoaderConfiguration configuration,ImageLoadingInfo loadingInfo,Handler handler, ExecutorService taskExecutor) {

        this.configuration = configuration;
        this.loadingInfo = loadingInfo;
        this.handler = handler;
        this.taskExecutor = taskExecutor;
        this.downloader = configuration.downloader;

        uri = this.loadingInfo.encodedUri;
        memoryCacheKey = this.loadingInfo.memoryCacheKey;
        imageView = this.loadingInfo.imageView;
        targetSize = this.loadingInfo.targetSize;
        options = this.loadingInfo.options;
        listener = this.loadingInfo.listener;
    }

    /**
     * Looks the file up by the encoded URI. Returns null on a miss, on a failed decode or on any
     * error, and each error also posts a failure. An IOException also deletes the cached file.
     */
    private Bitmap decodeFromDiskCache(){
        File imageFile = configuration.diskCache.get(uri);
        if(imageFile != null)
        {
            try{
                if(imageFile.exists()){
                    Bitmap bmp = decodeFile(imageFile);
                    if(bmp != null){
                        return bmp;
                    }
                }
            }catch (IOException e) {
                e.printStackTrace();
                fireLoadingFailed();
                if (imageFile.exists()) {
                    imageFile.delete();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                fireLoadingFailed();
            } catch (Throwable e) {
                e.printStackTrace();
                fireLoadingFailed();
            }
        }
        return null;
    }

    @Override
    public void run() {

        // block while the loader is paused
        final AtomicBoolean paused = CaptchaManager.getInstance().getPaused();
        // Waits until some thread calls notify on the same object; an interrupt ends the task with
        // no callback.
        if(paused.get()){
            synchronized (paused){
                try {
                    paused.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        if (isTaskNotActual()) {
            return;
        }

        ReentrantLock loadLock = loadingInfo.loadLock;

        loadLock.lock();
        Bitmap bmp = null;
        try {

            // Checked again after taking the lock, since a newer request for the view may have
            // arrived while this task waited.
            if (isTaskNotActual()) {
                return;
            }

            bmp = decodeFromDiskCache();
            if (isTaskNotActual() || isInterrupted()) {
                return;
            }

            // The processed bitmap, not the raw decode, is both cached and displayed.
            if(options.isCacheInMemory() && bmp != null){
                Displayer processor = options.getDisplayer();
                bmp = processor.process(bmp);

                configuration.memoryCache.put(memoryCacheKey,bmp);
            }

        }catch (Exception e){
            e.printStackTrace();
        } finally {
            loadLock.unlock();
        }

        if (isTaskNotActual() || isInterrupted()) {
            return;
        }

        // show a cached bitmap directly, otherwise fetch it in the background
        if(bmp != null){
            DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(bmp,loadingInfo);
            handler.post(displayBitmapTask);
        }else{
            BitmapTask displayBitmapTask = new BitmapTask(configuration,loadingInfo,handler);
            taskExecutor.submit(displayBitmapTask);
        }
    }

    /**
     * Thread.interrupted also clears the flag, so a second check in the same run sees false.
     */
    private boolean isInterrupted() {
        return Thread.interrupted();
    }

    /**
     * Compares this request's key with the one CaptchaManager now holds for the view. Each check
     * that finds a mismatch posts its own onLoadingCancelled, so one task can report cancellation
     * more than once.
     */
    private boolean isTaskNotActual() {
        CaptchaManager manager = CaptchaManager.getInstance();
        String currentCacheKey = manager.getLoadingUriForView(imageView);
        boolean imageViewWasReused = !memoryCacheKey.equals(currentCacheKey);
        if (imageViewWasReused)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingCancelled();
                    Logger.logInfoTagged("imgdebug","checkTaskIsNotActual onLoadingCancelled" + uri);
                }
            });
        }
        return imageViewWasReused;
    }

    private Bitmap decodeFile(File f)throws IOException {
        ExifInterface exif = null;
        Bitmap bmp = null;
        if(f != null)
        {
            String scheme = ImageDownloader.Scheme.FILE.toUri(f.getAbsolutePath());
            BitmapDecoder bd = new BitmapDecoder(scheme,downloader,options);
            ViewScaleType vst = ViewScaleType.fromImageView(imageView);
            bmp = bd.decode(targetSize,options.getImageScaleType(),vst);
            try{
                exif = new ExifInterface(f.getPath());
            }catch (IOException e){
                e.printStackTrace();
            }
            // rotate according to the EXIF orientation tag
            if(exif != null) {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int mdegree = -1;
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    mdegree = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    mdegree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    mdegree = 270;
                }
                if(mdegree != -1){
                    Matrix m = new Matrix();
                    m.postRotate(mdegree);
                    Bitmap result = null;
                    // Makes a rotated copy and recycles the unrotated decode.
                    result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
                    bmp.recycle();
                    return result;
                }
            }
        }
        return bmp;
    }
}
