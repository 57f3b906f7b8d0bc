/*
 * The highlighted views and their tip bitmaps are kept as two parallel lists, both indexed by
 * step. Each call to setHighLightView refills the lists, resets step to 0 and shows the overlay.
 * On every draw the whole page is dimmed and the current target's rounded rectangle is erased.
 * Each tap advances step and redraws, and the tap after the last target dismisses the overlay.
 */
package com.mivivel.voice.business.guide.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The guide slides' overlay: dims the page, cuts a hole over the highlighted view and shows the
 * tip under it. A tap moves to the next highlighted view; after the last one the overlay removes
 * itself and tells the dismiss listener.
 */
public class UserGuideView extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss(View view);
    }

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * targets and tips always grow together, so step indexes both; a single highlighted view is
     * paired with a null tip bitmap.
     */
    private final List<View> targets = new ArrayList<>();
    private final List<Bitmap> tips = new ArrayList<>();
    private int step;
    private View tipView;
    private OnDismissListener onDismissListener;

    public UserGuideView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; this turns drawing back on so the dim and the
        // hole are painted.
        setWillNotDraw(false);
        // With a software layer the CLEAR paint erases the dim down to transparent pixels, letting
        // the page show through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dimPaint.setColor(Color.parseColor("#B3000000"));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setVisibility(GONE);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    /** The tip shown under the highlighted view, at its measured size. */
    public void setTipView(View tip, int width, int height) {
        // Only one tip view is kept; setting another removes the previous one first.
        if (tipView != null) {
            removeView(tipView);
        }
        tipView = tip;
        addView(tip, new LayoutParams(width, height));
    }

    public void setHighLightView(View view) {
        targets.clear();
        tips.clear();
        targets.add(view);
        tips.add(null);
        show();
    }

    /** Highlights the views one after another, each with its tip drawn as a bitmap. */
    public void setHighLightView(Map<View, Bitmap> views) {
        targets.clear();
        tips.clear();
        // The order of the slides follows the map's iteration order, so a map with a defined
        // order, such as a LinkedHashMap, is needed to control the sequence.
        for (Map.Entry<View, Bitmap> entry : views.entrySet()) {
            targets.add(entry.getKey());
            tips.add(entry.getValue());
        }
        show();
    }

    private void show() {
        step = 0;
        // An empty map hides the overlay, and onDraw draws nothing for it.
        setVisibility(targets.isEmpty() ? GONE : VISIBLE);
        placeTip();
        invalidate();
    }

    private RectF targetRect() {
        View target = targets.get(step);
        int[] mine = new int[2];
        int[] its = new int[2];
        // Both positions are window coordinates, and their difference places the target in this
        // view's own coordinates; for example, a target at (40, 400) under an overlay at (0, 80)
        // gives a rectangle whose top-left is (40, 320).
        getLocationInWindow(mine);
        target.getLocationInWindow(its);
        float left = its[0] - mine[0];
        float top = its[1] - mine[1];
        return new RectF(left, top, left + target.getWidth(), top + target.getHeight());
    }

    private void placeTip() {
        if (tipView != null && !targets.isEmpty()) {
            RectF rect = targetRect();
            // The left edge is clamped at 0 so the tip never starts off the left side; its top
            // sits on the target's bottom edge.
            tipView.setTranslationX(Math.max(0, rect.left));
            tipView.setTranslationY(rect.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (targets.isEmpty()) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        RectF rect = targetRect();
        // The erased rectangle has corner radii of 16 pixels.
        canvas.drawRoundRect(rect, 16, 16, clearPaint);
        Bitmap tip = tips.get(step);
        if (tip != null) {
            // The tip bitmap is drawn at the same place placeTip uses for the tip view.
            canvas.drawBitmap(tip, Math.max(0, rect.left), rect.bottom, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Every touch is consumed, so nothing under the overlay can be touched while it is shown.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // With three targets, the first two taps move step to 1 and then 2, and the third tap
        // dismisses the overlay.
        if (step + 1 < targets.size()) {
            step++;
            placeTip();
            invalidate();
        } else {
            dismiss();
        }
        return true;
    }

    private void dismiss() {
        setVisibility(GONE);
        // The overlay takes itself out of its parent before calling the listener, so the listener
        // sees it already removed.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
