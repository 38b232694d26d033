/*
 * Bundles one display request for the tasks: the view, target size, options, listener and per-URI
 * lock, plus the percent-encoded URI used for disk-cache lookup.
 */
package com.baidu.game.publish.base.image;

import android.net.Uri;
import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

public class ImageLoadingInfo {

    final String encodedUri;
    final String memoryCacheKey;

    final CaptchaLoadCallback listener;

    final ImageView imageView;
    final ImageSize targetSize;
    final ImageOptions options;
    final ReentrantLock loadLock;

    public ImageLoadingInfo(String uri, ImageView imageView, ImageSize targetSize, ImageOptions options, CaptchaLoadCallback listener,ReentrantLock loadLock) {
        // Characters in the second argument stay unescaped, so URL syntax survives while other
        // characters such as spaces are percent-encoded.
        encodedUri = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");
        this.imageView = imageView;
        this.targetSize = targetSize;
        this.options = options;
        this.listener = listener;
        this.loadLock = loadLock;
        // Built from the raw uri, so it equals the key CaptchaManager stored for the view.
        memoryCacheKey = CacheKeys.generateKey(uri, targetSize, options);
    }
}
