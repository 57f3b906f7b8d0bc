/*
 * Drives a linear 0-to-1 animator that repeats forever in reverse. On each frame, apply turns the
 * fraction into a scale-and-shift matrix on the ImageView, so the picture slides across its
 * overflow and back. start is ignored while running, and stop discards the animator.
 */
package panning;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Pans an image view's picture, scaled to fill the view's height, from one side to the other and
 * back, taking duration milliseconds for each way.
 */
public class ImagePanner {

    private final ImageView view;
    private final int duration;
    private ValueAnimator animator;

    public ImagePanner(ImageView view, int duration) {
        this.view = view;
        this.duration = duration;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void start() {
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> apply((Float) a.getAnimatedValue()));
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Back to the picture's start position. */
    public void reset() {
        apply(0f);
    }

    private void apply(float fraction) {
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // Skips the frame when there is no drawable, no layout yet or no intrinsic size.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes the picture cover the view, so extra is never negative. For
        // example, a 1080x1920 view and a 1000x1000 picture give scale 1.92, scaled width 1920 and
        // extra 840; fraction 0.5 then shifts the picture by -420.
        float scale = Math.max((float) viewHeight / drawable.getIntrinsicHeight(),
                (float) viewWidth / drawable.getIntrinsicWidth());
        float extra = drawable.getIntrinsicWidth() * scale - viewWidth;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(-extra * fraction, 0);
        // The matrix takes effect only when the view's scale type is MATRIX.
        view.setImageMatrix(matrix);
    }
}
