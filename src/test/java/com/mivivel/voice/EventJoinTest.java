package com.mivivel.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivivel.voice.business.solnevia.CloneGeneratingActivity;
import com.mivivel.voice.business.solnevia.FailureBackwardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import voice.generation.CloneGenerator;

/**
 * The event joins: the clone status that CloneGenerator posts reaches the clone waiting screen's
 * handler through the one event class and the one EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class EventJoinTest {

    @Test
    public void failedCloneStatusReachesTheWaitingScreen() {
        // A clone job is running when its waiting screen opens, then it fails.
        CloneGenerator.getInstance().reportProcessing();
        CloneGeneratingActivity waiting = Robolectric.buildActivity(CloneGeneratingActivity.class).setup().get();
        assertFalse(waiting.isFinishing());

        CloneGenerator.getInstance().reportFailure();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FailureBackwardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(waiting.isFinishing());
    }
}
