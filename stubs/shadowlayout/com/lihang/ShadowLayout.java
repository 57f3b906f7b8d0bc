/*
 * Stand-in for ShadowLayout (com.github.lihangleo2:ShadowLayout), which the registry does not serve:
 * a FrameLayout drawing a rounded background with a stroke. Keeps the obfuscated names its callers
 * use: q(color) sets the fill colour, s(color) the stroke colour, t(width) the stroke width in px.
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
    public void q(int color) {
        background.setColor(color);
        setBackground(background);
    }

    /** Stroke colour. */
    public void s(int color) {
        strokeColor = color;
        background.setStroke(Math.round(strokeWidth), strokeColor);
        setBackground(background);
    }

    /** Stroke width in px. */
    public void t(float width) {
        strokeWidth = width;
        background.setStroke(Math.round(strokeWidth), strokeColor);
        setBackground(background);
    }
}
