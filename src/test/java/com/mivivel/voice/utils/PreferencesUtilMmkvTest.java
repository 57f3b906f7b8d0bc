/*
 * Checks that PreferencesUtil's free-use unlock state starts unset with a count of 1 and that each
 * unlock sets it and adds one. The count is read back straight from the MMKV store to show it was
 * written through.
 */
package com.mivivel.voice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The free-use unlock counter lives in MMKV stores that each call opens anew. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesUtilMmkvTest {

    /**
     * The test runs on a plain Application, so MMKV must be initialised here before any store is
     * opened.
     */
    @Before
    public void setUp() {
        // As MainApplication.onCreate does.
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unlockingFreeUseMarksItStartedAndAddsOneUse() {
        assertFalse(PreferencesUtil.getFreeTriallTimesState());
        // A fresh store reports a count of 1, not 0.
        assertEquals(1, PreferencesUtil.getUnlockFreeUsageCount());

        PreferencesUtil.upDateUnlockFreeUsageState();
        PreferencesUtil.upDateUnlockFreeUsageState();

        assertTrue(PreferencesUtil.getFreeTriallTimesState());
        // 1 + 2 unlocks = 3.
        assertEquals(3, PreferencesUtil.getUnlockFreeUsageCount());
        // Opening the store directly by its id and key shows the value was persisted there, not
        // held in memory.
        assertEquals(3, MMKV.mmkvWithID("unlock_free_usage_v2.2.3", MMKV.MULTI_PROCESS_MODE).decodeInt("unlock_free_usage"));
    }
}
