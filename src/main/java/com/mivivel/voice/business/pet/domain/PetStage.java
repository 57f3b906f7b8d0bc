/*
 * Lifecycle stage of the pet. createDefaultState starts new pets at CREATED.
 */
package com.mivivel.voice.business.pet.domain;

public enum PetStage {
    NOT_CREATED,
    CREATED
}
