/*
 * Works out which reminders apply from the stats and decides which ones to show under a 30-minute
 * cooldown per type. activeTypes builds the current set. crossTriggers reports only types that are
 * new compared with the previous set, while enterTriggers reports every current type. Both drop
 * any type shown within the cooldown, using the caller's last-shown map.
 */
package com.mivivel.voice.business.pet.domain;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public final class PetReminderPolicy {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    public static final long COOLDOWN_MS = 30 * 60 * 1000L;

    private PetReminderPolicy() {
    }

    public static Set<PetReminderType> activeTypes(int hunger, int mood, int energy) {
        EnumSet<PetReminderType> types = EnumSet.noneOf(PetReminderType.class);
        if (hunger < 30) types.add(PetReminderType.HUNGER_LOW);
        if (mood < 30) types.add(PetReminderType.MOOD_LOW);
        if (energy >= 100) types.add(PetReminderType.ENERGY_FULL);
        return types;
    }

    public static Set<PetReminderType> crossTriggers(Set<PetReminderType> previous,
                                                     Set<PetReminderType> current,
                                                     Map<PetReminderType, Long> lastShownMs,
                                                     long nowMs) {
        // This early return also keeps EnumSet.copyOf from being called on an empty set that is
        // not an EnumSet, which would throw IllegalArgumentException.
        if (current.isEmpty()) return EnumSet.noneOf(PetReminderType.class);
        Set<PetReminderType> newly = EnumSet.copyOf(current);
        // Removes types that were already active, so a reminder fires only as its stat crosses the
        // threshold.
        newly.removeAll(previous);
        return filterByCooldown(newly, lastShownMs, nowMs);
    }

    public static Set<PetReminderType> enterTriggers(Set<PetReminderType> current,
                                                     Map<PetReminderType, Long> lastShownMs,
                                                     long nowMs) {
        return filterByCooldown(current, lastShownMs, nowMs);
    }

    private static Set<PetReminderType> filterByCooldown(Set<PetReminderType> types,
                                                         Map<PetReminderType, Long> lastShownMs,
                                                         long nowMs) {
        EnumSet<PetReminderType> result = EnumSet.noneOf(PetReminderType.class);
        for (PetReminderType type : types) {
            // A null map or a missing key counts as 0, which isCoolingDown treats as never shown.
            long lastShown = lastShownMs == null ? 0 : lastShownMs.containsKey(type) ? lastShownMs.get(type) : 0;
            if (!isCoolingDown(type, lastShown, nowMs)) {
                result.add(type);
            }
        }
        return result;
    }

    public static boolean isCoolingDown(PetReminderType type, long lastShownMs, long nowMs) {
        // A last-shown time of 0 or less means the reminder was never shown, so no cooldown
        // applies.
        if (lastShownMs <= 0) return false;
        // For example, shown at 1,000,000 and now 2,000,000: the gap of 1,000,000 is under
        // 1,800,000, so the reminder is still cooling down.
        return nowMs - lastShownMs < COOLDOWN_MS;
    }

    public static boolean isEnergyLow(int energy) {
        return energy < 30;
    }
}
