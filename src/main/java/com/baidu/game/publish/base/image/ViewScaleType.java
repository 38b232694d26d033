package com.baidu.game.publish.base.image;

import android.widget.ImageView;

public enum ViewScaleType {
    FIT_INSIDE, CROP;

    /**
     * The fitting scale types give FIT_INSIDE, the others (CENTER, CENTER_CROP, MATRIX) CROP.
     */
    public static ViewScaleType fromImageView(ImageView imageView) {
        switch (imageView.getScaleType()) {
            case FIT_CENTER:
            case FIT_XY:
            case FIT_START:
            case FIT_END:
            case CENTER_INSIDE:
                return FIT_INSIDE;
            // Any other scale type, including ones added later, maps to CROP.
            default:
                return CROP;
        }
    }
}
