package dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Closes the like dialog once its fade-out animation ends.
 */
public class LikeAnimatorListener extends AnimatorListenerAdapter {

    private final LikeDialog dialog;

    public LikeAnimatorListener(LikeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The listener is notified before dismiss(), so LikeDialog needs a non-null listener whenever
        // Yes is tapped.
        dialog.listener.onDismiss();
        dialog.dismiss();
    }
}
