package com.bx.marqueeviewlibrary;

import shared.marquee.res.MarqueeRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class MarqueeView extends ViewFlipper {

    public int interval;
    public int animDuration;
    public int textSize;
    public int textColor;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MarqueeRes.MarqueeViewStyle);
        // The defaults are the current field values, still 0 here, so an attribute left out reads
        // as 0.
        interval = typedArray.getInteger(MarqueeRes.MarqueeViewStyle_mvInterval, interval);
        animDuration = typedArray.getInteger(MarqueeRes.MarqueeViewStyle_mvAnimDuration, animDuration);
        // getDimension returns pixels; the cast drops the fraction.
        textSize = (int) typedArray.getDimension(MarqueeRes.MarqueeViewStyle_mvTextSize, textSize);
        textColor = typedArray.getColor(MarqueeRes.MarqueeViewStyle_mvTextColor, textColor);
        typedArray.recycle();

        // Only the interval is applied here; the other values just stay in the fields.
        setFlipInterval(interval);
    }

}
