/*
 * Drives PetTimeEngine.settle and settleResting on beans from PetProfilePolicy.createDefaultState
 * created at time 0, passing absolute times in milliseconds. Each settle charges the gap since the
 * last call at the foreground flag stored by that previous call, then stores the new flag. Energy
 * recovers in whole ten-minute steps, and lastRecoverMs marks how far recovery has been counted.
 */
package com.mivivel.voice.business.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.business.pet.bean.PetStateBean;
import com.mivivel.voice.business.pet.domain.PetProfilePolicy;
import com.mivivel.voice.business.pet.domain.PetTimeEngine;

import org.junit.Test;

/** Time rules: hunger and mood decay, energy recovery, the faster recovery of rest. */
public class PetTimeRulesTest {

    private static final long HOUR = 3_600_000L;
    private static final long TEN_MIN = 600_000L;

    @Test
    public void decayIsSlowerInTheForegroundThanAway() {
        PetStateBean bean = PetProfilePolicy.createDefaultState(0L, 1, false);
        PetTimeEngine.settle(bean, 3 * HOUR, false);
        assertEquals(77, bean.getHunger());
        assertEquals(77, bean.getMood());
        // the next gap is charged at the flag stored last time (background): 2 per hour
        PetTimeEngine.settle(bean, 5 * HOUR, true);
        assertEquals(73, bean.getHunger());
        // One hour at the foreground rate of 1 per hour: 73 − 1 = 72.
        PetTimeEngine.settle(bean, 6 * HOUR, true);
        assertEquals(72, bean.getHunger());
    }

    @Test
    public void energyRecoversOnePointPerTenMinutesAndFivePointsWhileResting() {
        PetStateBean bean = PetProfilePolicy.createDefaultState(0L, 1, false);
        bean.setEnergy(10);
        // 25 minutes hold two whole steps, so 10 becomes 12. The 5 leftover minutes are not
        // counted, and lastRecoverMs stops at 20 minutes.
        PetTimeEngine.settle(bean, 25 * 60_000L, true);
        assertEquals(12, bean.getEnergy());
        assertEquals(2 * TEN_MIN, bean.getLastRecoverMs());
        // From 20 to 50 minutes is three steps of 5 points each while resting: 12 + 15 = 27.
        PetTimeEngine.settleResting(bean, 2 * TEN_MIN + 3 * TEN_MIN);
        assertEquals(27, bean.getEnergy());
        // Over 100 hours energy stops at 100, and hunger stops at 0 instead of going negative.
        PetTimeEngine.settleResting(bean, 100 * HOUR);
        assertEquals(100, bean.getEnergy());
        assertEquals(0, bean.getHunger());
    }

    @Test
    public void aPetNotCreatedDoesNotChangeAndEnergyGatesRecording() {
        // A bean with no stage is left untouched by settle.
        PetStateBean blank = new PetStateBean();
        blank.setEnergy(40);
        PetTimeEngine.settle(blank, HOUR, true);
        assertEquals(40, blank.getEnergy());
        // Recording may start at energy 30 or more.
        assertTrue(PetTimeEngine.canStartRecording(30));
        assertFalse(PetTimeEngine.canStartRecording(29));
        assertEquals(0, PetTimeEngine.consumeEnergy(5));
    }
}
