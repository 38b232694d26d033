/*
 * Holds fixed settings shared by CaptchaManager and its tasks: caches, downloader, default
 * options, pool sizes, thread factories and the maximum image size. Builder.build fills each
 * component still unset with a default from DefaultConfigFactory, then the private constructor
 * copies the builder's values into final fields.
 */
package com.baidu.game.publish.base.image;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.ThreadFactory;

public class ImageLoaderConfiguration {

    final MemoryCache memoryCache;
    final DiskCache2 diskCache;
    final ImageDownloader downloader;
    final ImageOptions options;
    final ThreadFactory taskThreadFactory;
    final ThreadFactory displayThreadFactory;

    final int taskPoolSize;
    final int displayPoolSize;
    /**
     * Always the screen size at build time, because applyDefaults overwrites it; computeImageSize
     * uses it when the view gives no size.
     */
    final int maxImageWidth;
    final int maxImageHeight;

    private ImageLoaderConfiguration(final Builder builder){
        memoryCache = builder.memoryCache;
        diskCache = builder.diskCache;
        downloader = builder.downloader;
        options = builder.options;

        FileNameGenerator fileNameGenerator = builder.fileNameGenerator;

        taskPoolSize = builder.threadPoolSize;
        int taskThreadPriority = builder.taskThreadPriority;
        displayPoolSize = builder.displayPoolSize;
        int displayThreadPriority = builder.displayThreadPriority;

        maxImageWidth = builder.maxImageWidth;
        maxImageHeight = builder.maxImageHeight;

        // The priority is read from the captured builder each time a thread is created.
        taskThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(builder.taskThreadPriority);
                return thread;
            }
        };

        displayThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(builder.displayThreadPriority);
                return thread;
            }
        };

    }

    public static class Builder{
        private Context context;

        private MemoryCache memoryCache;
        private DiskCache2 diskCache;
        private ImageDownloader downloader;
        private ImageOptions options;
        private FileNameGenerator fileNameGenerator;
        private int maxImageWidth;
        private int maxImageHeight;

        /**
         * Defaults are a disk cache of 104857600 bytes (100 MB) holding at most 100 files, 3 task
         * threads, 4 display threads, and priority 4 for both pools.
         */
        private int memoryCacheSize = 0;
        private int diskCacheSize = 104857600;
        private int diskCacheFileCount = 100;
        private int threadPoolSize = 3;
        private int taskThreadPriority = 4;
        private int displayPoolSize = 4;
        private int displayThreadPriority = 4;
        public Builder(Context context){
            this.context = context;
        }

        /**
         * Runs inside build and fills only components that are still null, so a disk cache passed
         * to setDiskCache is kept.
         */
        private void applyDefaults(){
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            maxImageWidth = dm.widthPixels;
            maxImageHeight = dm.heightPixels;

            if (diskCache == null) {
                if (fileNameGenerator == null) {
                    fileNameGenerator = DefaultConfigFactory.createFileNameGenerator();
                }
                diskCache = DefaultConfigFactory.createDiskCache(context, fileNameGenerator, diskCacheSize,diskCacheFileCount);
            }

            if (memoryCache == null) {
                memoryCache = DefaultConfigFactory.createMemoryCache(context, memoryCacheSize);
            }

            if(downloader == null){
                downloader = DefaultConfigFactory.createImageDownloader(context);
            }

            if (options == null) {
                options = ImageOptions.createSimple();
            }
        }

        public Builder setDiskCache(DiskCache2 diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public ImageLoaderConfiguration build(){
            applyDefaults();
            return new ImageLoaderConfiguration(this);
        }
    }

}
