package com.mivivel.voice.business.guide;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mivivel.voice.business.guide.view.UserGuideView;
import com.mivivel.voice.business.main.AppDriver;
import com.mivivel.voice.business.payment.PaymentGeneratingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J53 the after-pay guide and J54 the before-pay guide: each tap on the overlay moves on. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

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

    private static void tapThrough(AppDriver app, androidx.fragment.app.FragmentActivity guide, int slides) {
        for (int i = 0; i < slides; i++) {
            app.run(400);
            UserGuideView overlay = null;
            for (Fragment slide : guide.getSupportFragmentManager().getFragments()) {
                if (slide.isResumed() && slide.getView() != null && overlay == null) {
                    overlay = shownGuide(slide.getView());
                }
            }
            assertNotNull("slide " + (i + 1) + " shows its overlay", overlay);
            overlay.performClick();
        }
        app.run(400);
    }

    @Test
    public void theAfterPayGuideRunsItsThreeSlidesAndCloses() {
        AppDriver app = new AppDriver();
        AIVoiceAfterPayGuideActivity guide = (AIVoiceAfterPayGuideActivity) app.start(
                new android.content.Intent(AppDriver.app(), AIVoiceAfterPayGuideActivity.class));
        tapThrough(app, guide, 3);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void theBeforePayGuideEndsOnThePaymentWaitPage() {
        AppDriver app = new AppDriver();
        AIVoiceBeforePayGuideActivity guide = (AIVoiceBeforePayGuideActivity) app.start(
                new android.content.Intent(AppDriver.app(), AIVoiceBeforePayGuideActivity.class));
        tapThrough(app, guide, 2);
        assertNotNull(app.find(PaymentGeneratingActivity.class));
    }
}
