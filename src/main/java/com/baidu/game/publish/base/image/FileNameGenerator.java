/*
 * Turns an image URI into a string; the disk cache is built with one.
 */
package com.baidu.game.publish.base.image;

public interface FileNameGenerator {
    String generate(String imageUri);
}
