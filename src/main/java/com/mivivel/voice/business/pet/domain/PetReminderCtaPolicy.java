/*
 * Shows the reminder call-to-action only for ENERGY_FULL.
 */
package com.mivivel.voice.business.pet.domain;

public final class PetReminderCtaPolicy {
    private PetReminderCtaPolicy() {
    }

    public static boolean isCtaVisible(PetReminderType type) {
        return type == PetReminderType.ENERGY_FULL;
    }
}
