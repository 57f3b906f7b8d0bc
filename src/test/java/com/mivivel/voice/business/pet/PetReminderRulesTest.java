/*
 * Exercises PetReminderPolicy's pure functions without Android. activeTypes maps hunger, mood and
 * energy to the reminder types currently due. crossTriggers fires only types that became active
 * since the previous set, while enterTriggers fires every active type. Both skip a type shown less
 * than COOLDOWN_MS before the given time.
 */
package com.mivivel.voice.business.pet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mivivel.voice.business.pet.domain.PetReminderPolicy;
import com.mivivel.voice.business.pet.domain.PetReminderType;

import org.junit.Test;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/** Reminder rules: thresholds, crossing, the 30-minute cooldown. */
public class PetReminderRulesTest {

    @Test
    public void thresholdsPickTheActiveReminders() {
        // Hunger 29 is below 30 and so low, mood at exactly 30 is not, and energy counts as full
        // at 100 but not at 99.
        assertEquals(EnumSet.of(PetReminderType.HUNGER_LOW, PetReminderType.ENERGY_FULL),
                PetReminderPolicy.activeTypes(29, 30, 100));
        assertTrue(PetReminderPolicy.activeTypes(30, 30, 99).isEmpty());
        assertTrue(PetReminderPolicy.isEnergyLow(29));
        assertFalse(PetReminderPolicy.isEnergyLow(30));
    }

    @Test
    public void onlyNewlyCrossedRemindersOutsideTheirCooldownFire() {
        Set<PetReminderType> before = EnumSet.of(PetReminderType.HUNGER_LOW);
        Set<PetReminderType> now = EnumSet.of(PetReminderType.HUNGER_LOW, PetReminderType.MOOD_LOW);
        assertEquals(EnumSet.of(PetReminderType.MOOD_LOW),
                PetReminderPolicy.crossTriggers(before, now, null, 10_000_000L));
        Map<PetReminderType, Long> shown = Collections.singletonMap(PetReminderType.MOOD_LOW, 9_000_000L);
        // MOOD_LOW was shown 1,000,000 ms before the given time, which is still within its
        // cooldown.
        assertTrue(PetReminderPolicy.crossTriggers(before, now, shown, 10_000_000L).isEmpty());
        // At exactly the shown time plus COOLDOWN_MS it fires again, so the end of the cooldown
        // counts as expired.
        assertEquals(EnumSet.of(PetReminderType.MOOD_LOW),
                PetReminderPolicy.crossTriggers(before, now, shown, 9_000_000L + PetReminderPolicy.COOLDOWN_MS));
        // enterTriggers ignores before. HUNGER_LOW fires, while MOOD_LOW is still held back by its
        // cooldown.
        assertEquals(EnumSet.of(PetReminderType.HUNGER_LOW),
                PetReminderPolicy.enterTriggers(now, shown, 10_000_000L));
    }
}
