/*
 * ViewFlipper that reads interval, animation duration, text size and text color from XML
 * attributes into public fields; of these, only the interval is applied here, as the flip
 * interval.
 */
package com.bx.marqueeviewlibrary;

import com.mivivel.voice.R;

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
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle);
        // Each default is the field's current value, which is still 0, so an attribute left unset
        // yields 0.
        interval = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, interval);
        animDuration = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        // getDimension returns pixels as a float and the cast truncates, e.g. 14.7 becomes 14.
        textSize = (int) typedArray.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
        textColor = typedArray.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);
        typedArray.recycle();

        setFlipInterval(interval);
    }

}
