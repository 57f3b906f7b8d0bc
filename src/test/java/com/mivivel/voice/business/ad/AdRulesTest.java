package com.mivivel.voice.business.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad session policy: when closed ad slots may show again. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /** Closed ad slots come back only after the app spent two minutes in the background. */
    @Test
    public void sessionResetsAfterTwoMinutesInBackground() {
        AdSessionPolicy policy = new AdSessionPolicy();
        assertFalse(policy.shouldClearClosedSet(1_000));
        policy.markBackgrounded(1_000);
        assertFalse(policy.shouldClearClosedSet(1_000 + AdSessionPolicy.CLEAR_THRESHOLD_SECONDS - 1));
        assertTrue(policy.shouldClearClosedSet(1_000 + AdSessionPolicy.CLEAR_THRESHOLD_SECONDS));
    }
}
