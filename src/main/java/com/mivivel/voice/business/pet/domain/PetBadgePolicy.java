/*
 * Shows the badge when hunger or mood is below 30 or energy has reached 100. These are the same
 * thresholds PetReminderPolicy.activeTypes uses.
 */
package com.mivivel.voice.business.pet.domain;

public final class PetBadgePolicy {
    public static final int ENERGY_FULL = 100;
    public static final int LOW_THRESHOLD = 30;

    private PetBadgePolicy() {
    }

    public static boolean badgeOn(int hunger, int mood, int energy) {
        return hunger < 30 || mood < 30 || energy >= 100;
    }
}
