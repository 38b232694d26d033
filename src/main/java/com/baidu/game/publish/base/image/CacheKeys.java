/*
 * Builds memory-cache keys as url_WIDTHxHEIGHT, e.g. "a.png_100x50". When the displayer's class
 * name is not "SimpleBitmapDisplayer", that name is appended to the url before the size suffix.
 */
package com.baidu.game.publish.base.image;

public final class CacheKeys {

    public static String generateKey(String url, ImageSize size, ImageOptions processor) {
        if (processor.getDisplayer().getClass().getName().equals("SimpleBitmapDisplayer")) {
            return String.format("%1$s_%2$dx%3$d", url, size.getWidth(), size.getHeight());
        } else {
            return String.format("%1$s_%2$dx%3$d", url + processor.getDisplayer().getClass().getName(), size.getWidth(), size.getHeight());
        }
    }
}
