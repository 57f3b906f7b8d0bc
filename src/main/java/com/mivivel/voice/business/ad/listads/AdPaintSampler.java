package com.mivivel.voice.business.ad.listads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Static helpers that sample an ad view at low resolution to decide whether its creative has
 * painted.
 */
final class AdPaintSampler {

    /**
     * At 90x12, every poll reads 1080 pixels whatever the view's size.
     */
    private static final int SAMPLE_WIDTH = 90;
    private static final int SAMPLE_HEIGHT = 12;

    /**
     * A sampled pixel counts as painted when any RGB channel is below this value, i.e. it is
     * not near-white background.
     */
    static final int NEAR_WHITE_MIN = 240;
    /**
     * How far a view's non-blank ratio must rise above its per-slot baseline before the
     * creative counts as painted.
     */
    static final float PAINT_DELTA = 0.08f;
    /**
     * Margin above the per-slot baseline within which a painted view is treated as blank
     * again.
     */
    static final float BLANK_MARGIN = 0.05f;
    /**
     * A first reading at or above this ratio is considered already dense on arrival and is
     * not used as the baseline.
     */
    static final float DENSE_ON_ARRIVAL_MIN = 0.15f;

    private AdPaintSampler() {
    }

    /**
     * True when {@code density} is at least {@link #PAINT_DELTA} above {@code dwellBaseline}.
     */
    public static boolean isPaintedAboveBaseline(float density, float dwellBaseline) {
        // Example: a baseline of 0.10 needs a density of about 0.18 or more.
        return density >= dwellBaseline + PAINT_DELTA;
    }

    /**
     * True when {@code density} is at or within {@link #BLANK_MARGIN} of {@code dwellBaseline}.
     */
    public static boolean isBlankNearBaseline(float density, float dwellBaseline) {
        // Example: a baseline of 0.10 counts as blank at about 0.15 or less. Densities between
        // 0.15 and 0.18 are neither painted nor blank.
        return density <= dwellBaseline + BLANK_MARGIN;
    }

    /**
     * True when an arrival {@code density} is at least {@link #DENSE_ON_ARRIVAL_MIN}.
     */
    public static boolean isDenseOnArrival(float density) {
        return density >= DENSE_ON_ARRIVAL_MIN;
    }

    /**
     * Fraction of pixels in {@code pixels} that are mostly opaque and not near-white.
     * {@code 0.0} means blank, larger means more content.
     */
    public static float nonBlankRatio(int[] pixels) {
        // Null or empty input reads as fully blank, so the division below never sees a zero
        // length.
        if (pixels == null || pixels.length == 0) return 0f;
        int nonBlank = 0;
        for (int pixel : pixels) {
            // The unsigned shift keeps alpha within 0–255 even when the top bit is set.
            int alpha = (pixel >>> 24) & 0xFF;
            if (alpha < 128) continue; // fully/mostly transparent counts as blank
            int r = (pixel >>> 16) & 0xFF;
            int g = (pixel >>> 8) & 0xFF;
            int b = pixel & 0xFF;
            if (r < NEAR_WHITE_MIN || g < NEAR_WHITE_MIN || b < NEAR_WHITE_MIN) {
                nonBlank++;
            }
        }
        // Example: 540 non-blank pixels out of 1080 gives 0.5.
        return (float) nonBlank / pixels.length;
    }

    /**
     * Draws {@code view} scaled down into a small ARGB bitmap and returns
     * {@link #nonBlankRatio(int[])} of it. Returns {@code 0} for views with no size yet.
     */
    public static float sampleNonBlankRatio(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) return 0f;

        // ARGB_8888 keeps alpha, so pixels the view leaves undrawn stay transparent and count as
        // blank.
        Bitmap sampled = Bitmap.createBitmap(SAMPLE_WIDTH, SAMPLE_HEIGHT, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(sampled);
            canvas.save();
            // Scales the whole view into the sample. For example, a 1080x150 view scales by 1/12
            // across and 0.08 down.
            canvas.scale((float) SAMPLE_WIDTH / width, (float) SAMPLE_HEIGHT / height);
            view.draw(canvas);
            canvas.restore();

            int[] pixels = new int[SAMPLE_WIDTH * SAMPLE_HEIGHT];
            sampled.getPixels(pixels, 0, SAMPLE_WIDTH, 0, 0, SAMPLE_WIDTH, SAMPLE_HEIGHT);
            return nonBlankRatio(pixels);
        } finally {
            // The sample is only needed for this read, so it is recycled even if drawing throws.
            sampled.recycle();
        }
    }

    /**
     * Full-size copy of the view drawn over white, because RGB_565 has no alpha. Returns null when
     * the view has no size. The caller owns the returned bitmap.
     */
    public static Bitmap snapshot(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) return null;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}
