/*
 * Builds the uCrop options used for cropping: bottom controls hidden, crop frame shown, free-style
 * resizing on, a 500:500 (square) aspect ratio and zoom up to 100 times.
 */
package com.mivivel.voice.utils;

import com.yalantis.ucrop.UCrop;

public class CropOptionsFactory {

    public static UCrop.Options createCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setMaxScaleMultiplier(100);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(true);
        options.setShowCropFrame(true);
        options.withAspectRatio(500, 500);
        return options;
    }

}
