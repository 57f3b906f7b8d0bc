/*
 * Reminder kinds produced by activeTypes: low hunger, low mood and full energy.
 */
package com.mivivel.voice.business.pet.domain;

public enum PetReminderType {
    HUNGER_LOW,
    MOOD_LOW,
    ENERGY_FULL
}
