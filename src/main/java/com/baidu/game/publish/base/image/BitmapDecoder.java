/*
 * Decodes one image URI into a Bitmap sized for a target area. decode calls createDecodeOptions,
 * whose computeSampleSize opens the stream once with inJustDecodeBounds to read only the
 * dimensions and picks an inSampleSize. decode then opens the stream a second time through the
 * same ImageDownloader for the real decode. For the EXACTLY scale types, scaleBitmap then resizes
 * the result to fit or fill the target.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    private final String imageUri;
    private final ImageDownloader downloader;
    private final ImageOptions options;

    BitmapDecoder(String imageUri,ImageDownloader downloader,ImageOptions options)
    {
        this.imageUri = imageUri;
        this.downloader = downloader;
        this.options = options;
    }

    /**
     * Returns an inSampleSize of at least 1. Non-power-of-2 types use integer ratios: the larger
     * one for FIT_INSIDE and the smaller one otherwise. Example, 1000x800 into 300x300: the ratios
     * 3 and 2 give 3 for FIT_INSIDE and 2 for CROP, and both power-of-2 loops give 2.
     */
    private int computeSampleSize(ImageSize targetSize,ImageScaleType scaleType,ViewScaleType viewScaleType)throws IOException{
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int scale = 1;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills only outWidth and outHeight without allocating pixels, so this first pass over the
        // stream is cheap.
        options.inJustDecodeBounds = true;

        InputStream bis = downloader.getStream(imageUri);
        try{
            BitmapFactory.decodeStream(bis,null,options);
        }finally {
            bis.close();
        }

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        int widthScale = imageWidth / targetWidth;
        int heightScale = imageHeight / targetHeight;
        if (viewScaleType == ViewScaleType.FIT_INSIDE) {
            if (scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2 || scaleType == ImageScaleType.POWER_OF_2) {
                // stop once both halved dimensions fall below the target
                while (true) {
                    imageWidth /= 2;
                    if (imageWidth < targetWidth && imageHeight / 2 < targetHeight) {
                        break;
                    }
                    imageHeight /= 2;
                    scale *= 2;
                }
            } else {
                scale = Math.max(widthScale, heightScale);
            }
        } else {
            // Halves both sides and stops once either falls below the target, so the sampled image
            // still covers the target in both directions.
            if (scaleType == ImageScaleType.IN_SAMPLE_POWER_OF_2 || scaleType == ImageScaleType.POWER_OF_2) {
                while (true) {
                    imageWidth /= 2;
                    imageHeight /= 2;
                    if (imageWidth < targetWidth || imageHeight < targetHeight) {
                        break;
                    }
                    scale *= 2;
                }
            } else {
                scale = Math.min(widthScale, heightScale);
            }
        }
        // The integer ratios become 0 when the image is smaller than the target.
        if (scale < 1) {
            scale = 1;
        }
        return scale;
    }

    private BitmapFactory.Options createDecodeOptions(ImageSize targetSize,ImageScaleType scaleType,ViewScaleType viewScaleType) throws IOException{
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int scale = computeSampleSize(targetSize,scaleType,viewScaleType);
        decodeOptions.inSampleSize = scale;
        // Uses the ImageOptions field, not the BitmapFactory.Options local of the same name in
        // computeSampleSize.
        decodeOptions.inPreferredConfig = options.getPreferredConfig();
        return decodeOptions;
    }

    public Bitmap decode(ImageSize targetSize, ImageScaleType imageScaleType, ViewScaleType viewScaleType) throws IOException{
        BitmapFactory.Options decodingOptions = createDecodeOptions(targetSize, imageScaleType, viewScaleType);
        Bitmap decodedBitmap;
        InputStream bis = downloader.getStream(imageUri);
        try{
            decodedBitmap = BitmapFactory.decodeStream(bis, null, decodingOptions);
        }finally {
            bis.close();
        }

        // Data that cannot be decoded yields null here instead of an exception.
        if (decodedBitmap == null) {
            return null;
        }

        if(imageScaleType == ImageScaleType.EXACTLY || imageScaleType == ImageScaleType.EXACTLY_STRETCHED){
            decodedBitmap = scaleBitmap(decodedBitmap, targetSize, imageScaleType, viewScaleType);
        }
        return decodedBitmap;
    }

    /**
     * Matches one side to the target and scales the other by the same ratio. Example, 600x400 into
     * 200x200 gives ratios 3 and 2: FIT_INSIDE yields 200x133 and CROP yields 300x200.
     */
    private Bitmap scaleBitmap(Bitmap bitmap,ImageSize targetSize,ImageScaleType scaleType,ViewScaleType viewScaleType){
        float sourceWidth = bitmap.getWidth();
        float sourceHeight = bitmap.getHeight();
        float widthRatio = sourceWidth / targetSize.getWidth();
        float heightRatio = sourceHeight / targetSize.getHeight();

        int destWidth;
        int destHeight;
        if ((viewScaleType == ViewScaleType.FIT_INSIDE && widthRatio >= heightRatio) || (viewScaleType == ViewScaleType.CROP && widthRatio < heightRatio)) {
            destWidth = targetSize.getWidth();
            destHeight = (int) (sourceHeight / widthRatio);
        } else {
            destWidth = (int) (sourceWidth / heightRatio);
            destHeight = targetSize.getHeight();
        }

        // EXACTLY only shrinks, while EXACTLY_STRETCHED resizes whenever both sides change,
        // enlarging too.
        boolean stretch = scaleType == ImageScaleType.EXACTLY_STRETCHED && destWidth != sourceWidth && destHeight != sourceHeight;
        if ((scaleType == ImageScaleType.EXACTLY && destWidth < sourceWidth && destHeight < sourceHeight) || stretch) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
            // createScaledBitmap can return the same instance, so the source is recycled only when
            // a new bitmap was made.
            if (newBitmap != bitmap) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }
        return bitmap;
    }

}
