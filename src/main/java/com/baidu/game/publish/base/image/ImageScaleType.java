/*
 * Chooses how BitmapDecoder samples an image and whether it resizes afterwards.
 */
package com.baidu.game.publish.base.image;

public enum ImageScaleType
{
    @Deprecated POWER_OF_2,
    IN_SAMPLE_POWER_OF_2,
    @Deprecated EXACT,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED;
}
