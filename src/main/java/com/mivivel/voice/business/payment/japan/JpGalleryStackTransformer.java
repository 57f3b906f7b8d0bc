/*
 * Page transformer for a ViewPager2 card stack. It shrinks each page by its distance from center
 * and shifts it so its outer edge lands on an inset from the parent edge. Static helpers compute
 * scale, edge anchor and translation. transformPage applies scale and elevation, then translation
 * when the parent is a ViewGroup.
 */
package com.mivivel.voice.business.payment.japan;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Transformer for the three-card gallery.
 * <ul>
 *   <li>The center page (offset 0) is full-size.</li>
 *   <li>Pages at offset +/- 1 are scaled down and anchored at the near inset from the parent's edges.</li>
 *   <li>Pages at offset +/- 2 are more compressed, anchored at the far inset and stacked behind.</li>
 * </ul>
 */
class JpGalleryStackTransformer implements ViewPager2.PageTransformer {

    static final float SCALE_NEAR = 0.80f;
    static final float SCALE_FAR = 0.64f;

    private final int nearInsetPx;
    private final int farInsetPx;

    public JpGalleryStackTransformer(int nearInsetPx, int farInsetPx) {
        this.nearInsetPx = nearInsetPx;
        this.farInsetPx = farInsetPx;
    }

    /**
     * Piecewise linear: offset 0 gives 1, 0.5 gives 0.9, 1 gives 0.80, 1.5 gives 0.72, and 2 or
     * more gives 0.64.
     */
    public static float scaleAt(float absOffset) {
        if (absOffset >= 2f) return SCALE_FAR;
        if (absOffset >= 1f) return SCALE_NEAR + (SCALE_FAR - SCALE_NEAR) * (absOffset - 1f);
        return 1f - (1f - SCALE_NEAR) * absOffset;
    }

    /**
     * Same interpolation shape as scaleAt, moving from the center anchor to the near anchor to the
     * far anchor.
     */
    public static float anchorAt(float absOffset, float centerAnchor, float nearAnchor, float farAnchor) {
        if (absOffset >= 2f) return farAnchor;
        if (absOffset >= 1f) return nearAnchor + (farAnchor - nearAnchor) * (absOffset - 1f);
        return centerAnchor + (nearAnchor - centerAnchor) * absOffset;
    }

    /**
     * Worked example: width 600, parent 1000, near inset 100, offset 1 gives scale 0.8. The
     * untranslated center is 1100, the right edge is 1340 and the target is 900, so the
     * translation is -440; offset 0 gives 0.
     */
    public static float translationAt(float offset, int width, int parentWidth,
                               int nearInsetPx, int farInsetPx) {
        float absOffset = Math.abs(offset);
        float scale = scaleAt(absOffset);
        float centerAnchor = parentWidth / 2f + offset * width;
        float translation;

        // Right-side pages align their scaled right edge, and left-side pages align their scaled
        // left edge.
        if (offset >= 0f) {
            float targetAnchor = anchorAt(absOffset,
                    (parentWidth + width) / 2f,
                    parentWidth - nearInsetPx,
                    parentWidth - farInsetPx);
            float renderedRight = centerAnchor + scale * width / 2f;
            translation = targetAnchor - renderedRight;
        } else {
            float targetAnchor = anchorAt(absOffset,
                    (parentWidth - width) / 2f,
                    nearInsetPx,
                    farInsetPx);
            float renderedLeft = centerAnchor - scale * width / 2f;
            translation = targetAnchor - renderedLeft;
        }
        return translation;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float absPos = Math.abs(position);
        float scale = scaleAt(absPos);

        page.setScaleX(scale);
        page.setScaleY(scale);
        // Negative distance as elevation draws farther pages behind nearer ones.
        page.setElevation(-absPos);

        // Without a ViewGroup parent there is no width to anchor to, so only scale and elevation
        // apply.
        if (!(page.getParent() instanceof ViewGroup)) {
            return;
        }

        ViewGroup parent = (ViewGroup) page.getParent();
        page.setTranslationX(translationAt(position, page.getWidth(), parent.getWidth(),
                nearInsetPx, farInsetPx));
    }
}
