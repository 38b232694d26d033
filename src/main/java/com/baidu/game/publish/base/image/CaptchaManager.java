/*
 * Process-wide singleton that puts images into ImageViews; initialize or setConfiguration must run
 * first, or displayImage throws. displayImage records the cache key each view currently wants in
 * imageKeys and shows memory-cache hits at once. On a miss it submits a LoadAndDisplayTask to the
 * display pool. That task reads imageKeys through getLoadingUriForView to abandon requests for
 * reused views, shares a per-URI lock from urlLocks, and waits on the paused flag.
 */
package com.baidu.game.publish.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class CaptchaManager {


    private static CaptchaManager instance;
    private final CaptchaLoadCallback defaultListener = new EmptyLoadingListener();
    /**
     * Maps an ImageView's hashCode to the memory-cache key of its latest request; a task whose key
     * no longer matches treats itself as stale.
     */
    private final Map<Integer,String> imageKeys = new ConcurrentHashMap<Integer, String>();
    /**
     * One lock per URI string, so tasks for the same URI run their disk-decode step one at a time.
     * Weak keys let an entry go once its URI string is unreachable.
     */
    private final Map<String,ReentrantLock> urlLocks = new WeakHashMap<String, ReentrantLock>();
    /**
     * Shared with every LoadAndDisplayTask; a task that starts while this is true waits on this
     * object's monitor.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    private ImageLoaderConfiguration configuration;
    private ExecutorService taskExecutor;
    private ExecutorService displayExecutor;

    private CaptchaManager() {
    }

    /**
     * Fixed-size pool (core equals max) with an unbounded queue, so extra tasks queue up instead
     * of adding threads.
     */
    private ExecutorService createTaskExecutor(){
        return new ThreadPoolExecutor(
                configuration.taskPoolSize,
                configuration.taskPoolSize,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                configuration.taskThreadFactory);
    }

    private ExecutorService createDisplayExecutor() {
        return new ThreadPoolExecutor(
                configuration.displayPoolSize,
                configuration.displayPoolSize,
                0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                configuration.displayThreadFactory);
    }

    public static CaptchaManager getInstance() {
        if (instance == null) {
            synchronized (CaptchaManager.class) {
                instance = new CaptchaManager();
            }
        }
        return instance;
    }

    /**
     * Called on each memory-cache miss; rebuilds either pool only if it is missing or shut down.
     */
    private void initExecutors() {
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            taskExecutor = createTaskExecutor();
        }
        if (displayExecutor == null || displayExecutor.isShutdown()) {
            displayExecutor = createDisplayExecutor();
        }
    }

    /**
     * Only the first configuration is kept, and later calls are silently ignored.
     */
    public synchronized void setConfiguration(ImageLoaderConfiguration cfg) {
        if (cfg == null) {
            throw new IllegalArgumentException("ImageLoaderConfiguration 不能为空");
        }
        if (configuration == null) {
            configuration = cfg;
        }
    }

    /**
     * Each side falls back in order: the layout param, then the view's max size read by
     * reflection, then the configured maximum, then the screen size. MATCH_PARENT and WRAP_CONTENT
     * are negative, so they fall through too.
     */
    private ImageSize computeImageSize(ImageView imageView){
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        int width = params != null ? params.width : 0;
        if (width <= 0) {
            width = getViewFieldValue(imageView, "mMaxWidth");
        }
        if (width <= 0) {
            width = configuration.maxImageWidth;
        }
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }

        int height = params != null ? params.height : 0;
        if (height <= 0) {
            height = getViewFieldValue(imageView, "mMaxHeight");
        }
        if (height <= 0) {
            height = configuration.maxImageHeight;
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }

        return new ImageSize(width, height);
    }

    public String getLoadingUriForView(ImageView imageView) {
        return imageKeys.get(imageView.hashCode());
    }

    /**
     * Puts the disk cache in cacheDir/imagecache/uil-images with a limit of 100 * 1024 * 1024
     * bytes (100 MB). If creating it throws IOException, the builder's default disk cache is used
     * instead.
     */
    public static void initialize(Context context){
        File dir = getDiskCache(context,"uil-images");
        ImageLoaderConfiguration configuration;
        try {
            configuration = new ImageLoaderConfiguration.Builder(context)
                    .setDiskCache(new DiskCache(dir,DefaultConfigFactory.createFileNameGenerator(),100 * 1024 * 1024L))
                    .build();
        } catch (IOException e) {
            configuration = new ImageLoaderConfiguration.Builder(context).build();
            e.printStackTrace();
        }
        CaptchaManager.getInstance().setConfiguration(configuration);
    }

    public void displayImage(String uri, ImageView imageView,CaptchaLoadCallback captchaLoadCallback) {

        displayImage(uri, imageView, null,captchaLoadCallback);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one; the tasks post later callbacks and the display step there.
     */
    public void displayImage(String uri,ImageView imageView,ImageOptions options,CaptchaLoadCallback loadingListener) {
        if (configuration == null ) {
            throw new RuntimeException("ImageLoaderConfiguration 没有被初始化");
        }
        if(imageView == null)
        {
            return;
        }
        if (loadingListener == null) {
            loadingListener = defaultListener;
        }
        if (options == null) {
            options = configuration.options;
        }
        // For an empty URI, dropping the view's key makes running tasks for the view cancel
        // themselves; the image is cleared and completion is reported with null.
        if (uri == null || uri.length() == 0) {
            imageKeys.remove(imageView.hashCode());
            loadingListener.onLoadingStarted();
            imageView.setImageBitmap(null);
            loadingListener.onLoadingComplete(null);
            return;
        }

        ImageSize targetSize = computeImageSize(imageView);
        String memoryCacheKey = CacheKeys.generateKey(uri,targetSize,options);
        // Stored before the cache lookup, so any older task for this view now sees a different key
        // and stops.
        imageKeys.put(imageView.hashCode(),memoryCacheKey);

        Bitmap bmp = configuration.memoryCache.get(memoryCacheKey);
        // A recycled bitmap counts as a miss.
        if (bmp != null && !bmp.isRecycled()) {
            loadingListener.onLoadingStarted();
            imageView.setImageBitmap(bmp);
            loadingListener.onLoadingComplete(bmp);
        } else {
            loadingListener.onLoadingStarted();
            initExecutors();
            ImageLoadingInfo imageLoadingInfo = new ImageLoadingInfo(uri,imageView,targetSize,options,loadingListener,getLockForUri(uri));
            LoadAndDisplayTask displayTask = new LoadAndDisplayTask(configuration, imageLoadingInfo, new Handler(),taskExecutor);

            displayExecutor.submit(displayTask);
        }
    }

    // reads a private int field of ImageView (e.g. mMaxWidth) via reflection
    private int getViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            // Zero, negative and Integer.MAX_VALUE all count as unset and give 0, as does any
            // reflection failure.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void cancelDisplayTask(ImageView imageView) {
        imageKeys.remove(imageView.hashCode());
    }

    /**
     * Requests for one URI get the same lock while its entry stays mapped.
     */
    private ReentrantLock getLockForUri(String uri){
        ReentrantLock lock = urlLocks.get(uri);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(uri, lock);
        }
        return lock;
    }

    public AtomicBoolean getPaused() {
        return paused;
    }

    public static File getDiskCache(Context context,String cacheName) {
        File imagecache = new File(getImageCacheDir(context),cacheName);
        createDirectory(imagecache);
        return imagecache;
    }

    private static File getImageCacheDir(Context context) {
        File cacheDir = new File(context.getCacheDir(),"imagecache");
        createDirectory(cacheDir);
        return cacheDir;
    }

    /**
     * A plain file at the path is deleted and replaced by a directory, and an existing directory
     * is left alone; mkdirs results are not checked.
     */
    public static void createDirectory(File path){
        if(path.exists())
        {
            if(path.isFile())
            {
                path.delete();
                path.mkdirs();
            }
        }else{
            path.mkdirs();
        }
    }
}
