/*
 * Stand-in for NewbieGuide's com.app.hubert.guide.listener.OnHighlightDrewListener.
 */
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * The stub never calls this, since it draws no highlights; the library calls it once a highlight
 * is drawn.
 */
public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
