package com.mivivel.voice.business.ad.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * Styles of a {@link TemplateView}: the background of the template, or none to keep the layout's
 * own.
 */
public class NativeTemplateStyle {

    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {

        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
