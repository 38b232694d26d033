package com.baidu.game.publish.base.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Disk cache of downloaded images, keyed by image URI.
 */
public interface DiskCache2 {
    File get(String imageUri);

    boolean put(String imageUri, InputStream stream, IoUtils.CopyListener copyListener) throws IOException;
}
