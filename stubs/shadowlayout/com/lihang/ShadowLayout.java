/*
 * Stand-in for ShadowLayout (com.github.lihangleo2:ShadowLayout), which the registry does not serve:
 * a FrameLayout drawing a rounded background with a stroke. The library's names: setLayoutBackground(color)
 * sets the fill colour, setStrokeColor(color) the stroke colour, setStrokeWidth(width) the stroke width in px.
 */
package com.lihang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {

    private final GradientDrawable background = new GradientDrawable();
    private int strokeColor = Color.TRANSPARENT;
    private float strokeWidth;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getBackground() == null) {
            background.setColor(Color.TRANSPARENT);
            setBackground(background);
        }
    }

    /** Fill colour. */
    public void setLayoutBackground(int color) {
        background.setColor(color);
        setBackground(background);
    }

    /** Stroke colour. */
    public void setStrokeColor(int color) {
        strokeColor = color;
        background.setStroke(Math.round(strokeWidth), strokeColor);
        setBackground(background);
    }

    /** Stroke width in px. */
    public void setStrokeWidth(float width) {
        strokeWidth = width;
        background.setStroke(Math.round(strokeWidth), strokeColor);
        setBackground(background);
    }
}
