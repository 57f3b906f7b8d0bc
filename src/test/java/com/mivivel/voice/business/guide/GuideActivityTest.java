/*
 * Walks both AI-voice guide activities slide by slide, tapping each slide's highlight overlay,
 * then checks where the guide ends: finished after the after-pay guide, and on the payment wait
 * page after the before-pay guide. shownGuide searches a view tree depth-first for a visible
 * UserGuideView. tapThrough polls the resumed fragments until one yields such an overlay, taps it,
 * and repeats for the given number of slides.
 */
package com.mivivel.voice.business.guide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The after-pay guide and the before-pay guide: each tap on the overlay moves on. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @BeforeClass
    public static void startServer() {
        // the before-pay slides list the voices the server offers
        AppDriver.server();
    }

    /**
     * Returns the view itself when it is a visible UserGuideView; otherwise it returns the first
     * match found among its children, in child order, or null. A hidden UserGuideView is skipped,
     * but its children are still searched.
     */
    private static UserGuideView shownGuide(View view) {
        if (view instanceof UserGuideView && view.getVisibility() == View.VISIBLE) {
            return (UserGuideView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                UserGuideView found = shownGuide(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each slide may take time to show its overlay, so each tap waits for its own overlay; slides
     * sets how many taps are made.
     */
    private static void tapThrough(AppDriver app, androidx.fragment.app.FragmentActivity guide, int slides) {
        for (int i = 0; i < slides; i++) {
            // A one-element array lets the lambda store the overlay it finds, since a lambda can
            // capture only effectively final locals. A new array each round means the last slide's
            // overlay is never reused.
            UserGuideView[] overlay = new UserGuideView[1];
            app.runUntil(() -> {
                for (Fragment slide : guide.getSupportFragmentManager().getFragments()) {
                    // Only resumed fragments with a view are searched, and the first overlay found
                    // is kept.
                    if (slide.isResumed() && slide.getView() != null && overlay[0] == null) {
                        overlay[0] = shownGuide(slide.getView());
                    }
                }
                return overlay[0] != null;
            }, 5000);
            // runUntil's result is ignored here; this assert fails instead, naming the 1-based
            // slide whose overlay never showed.
            assertNotNull("slide " + (i + 1) + " shows its overlay", overlay[0]);
            overlay[0].performClick();
        }
        // Gives the last tap's work time to run before the caller checks where the guide ended.
        app.run(400);
    }

    @Test
    public void theAfterPayGuideRunsItsThreeSlidesAndCloses() {
        AppDriver app = new AppDriver();
        AIVoiceAfterPayGuideActivity guide = (AIVoiceAfterPayGuideActivity) app.start(
                new android.content.Intent(AppDriver.app(), AIVoiceAfterPayGuideActivity.class));
        // Three taps, one per slide, should finish the after-pay guide.
        tapThrough(app, guide, 3);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theBeforePayGuideEndsOnThePaymentWaitPage() {
        AppDriver app = new AppDriver();
        // the slides list the voices of the signed-in user, as after the start
        app.toMain();
        AIVoiceBeforePayGuideActivity guide = (AIVoiceBeforePayGuideActivity) app.start(
                new android.content.Intent(AppDriver.app(), AIVoiceBeforePayGuideActivity.class));
        // one highlight on the first slide, three (write, mic, generate) on the second
        tapThrough(app, guide, 4);
        assertNotNull(app.find(PaymentGeneratingActivity.class));
    }
}
