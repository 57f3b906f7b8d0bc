/*
 * Starts the rewarded ad screen directly with a result-code extra. No ad fills here, so the screen
 * is expected to finish on its own with its load-failed result code.
 */
package com.mivivel.voice.business.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivivel.voice.business.main.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One rewarded ad, which does not fill here. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdsTest {

    /** The rewarded ad screen finishes with its load-failed result and no reward. */
    @Test
    public void rewardedAdFinishesUnfilled() {
        Activity screen = Robolectric.buildActivity(RewardedVideoAdsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RewardedVideoAdsActivity.class)
                        .putExtra("THIS_FINISH_SET_RESULT", 7)).setup().get();
        // A fresh AppDriver is used only for runUntil, which advances the app for up to 5000 ms
        // until the screen is finishing.
        assertTrue(new AppDriver().runUntil(screen::isFinishing, 5000));
        assertEquals(50000000 + 1, shadowOf(screen).getResultCode());
    }
}
