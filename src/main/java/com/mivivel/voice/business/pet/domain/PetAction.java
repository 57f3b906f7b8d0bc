/*
 * Care actions for the pet. Each action has its own free quota and voucher counter.
 */
package com.mivivel.voice.business.pet.domain;

public enum PetAction {
    FEED,
    PET,
    CLEAN
}
