/*
 * The constructor builds the whole view tree once: a NativeAdView holding a headline at the top
 * and a call to action at the bottom. setStyles may replace the background, and setNativeAd fills
 * both texts, registers the two views as the ad's assets and then binds the ad.
 */
package com.mivivel.voice.business.ad.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows one native ad in a plain template: the headline and the call to action inside a
 * {@link NativeAdView} that registers them as the ad's asset views.
 */
public class TemplateView extends FrameLayout {

    private final NativeAdView nativeAdView;
    private final TextView headlineView;
    private final TextView callToActionView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nativeAdView = new NativeAdView(context);
        headlineView = new TextView(context);
        callToActionView = new TextView(context);
        // These are FrameLayout layout params, so the gravity pins each text to the top or the
        // bottom of the ad view.
        nativeAdView.addView(headlineView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        nativeAdView.addView(callToActionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        addView(nativeAdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A null style, or one without a color, keeps the current background.
        if (styles != null && styles.getMainBackgroundColor() != null) {
            setBackground(styles.getMainBackgroundColor());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        // A null ad leaves the texts and the binding from the previous ad in place.
        if (nativeAd == null) {
            return;
        }
        headlineView.setText(nativeAd.getHeadline());
        callToActionView.setText(nativeAd.getCallToAction());
        // The asset views are registered before setNativeAd, so the ad is bound with its headline
        // and call-to-action views already known.
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setNativeAd(nativeAd);
    }
}
