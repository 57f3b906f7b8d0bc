/*
 * Image view that hands image panning to an ImagePanner and locks its own scale type to MATRIX.
 * The constructor reads the scroll duration from XML before creating the panner with it. Each new
 * image set by URI, drawable or resource stops and resets the panner, restarting it only if it was
 * already running. startScroll begins panning.
 */
package com.mivivel.voice.widget.pinningview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.mivivel.voice.R;

import androidx.appcompat.widget.AppCompatImageView;

import panning.ImagePanner;

/**
 * 图片平移的view.
 */
public class PanningView extends AppCompatImageView {

    public final ImagePanner panner;
    public int scrollDuration;


    public PanningView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run before the panner is built, because the panner receives scrollDuration.
        readAttributes(context, attrs);

        // Enforce the scale type for the super class.
        super.setScaleType(ScaleType.MATRIX);

        // Set up panner.
        panner = new ImagePanner(this, scrollDuration);
    }

    /**
     * Set custom attributes from XML.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        // Retrieve defined values if available.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanningView);
        try {
            // Falls back to 5000 when the XML leaves the attribute out.
            scrollDuration = typedArray.getInt(0, 5000);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Do nothing, PanningView always enforces ScaleType.MATRIX.
    }

    public void startScroll() {
        panner.start();
    }

    public final void init() {
        // ImageView's constructor can set an image from android:src, which reaches this method
        // before panner is assigned.
        if (panner != null) {
            boolean wasRunning = panner.isRunning();
            panner.stop();
            panner.reset();
            if (wasRunning) {
                panner.start();
            }
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        init();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        init();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        init();
    }
}
