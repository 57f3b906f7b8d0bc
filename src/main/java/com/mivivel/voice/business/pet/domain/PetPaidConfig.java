/*
 * Holds a compile-time switch for paid voucher features, set to false.
 */
package com.mivivel.voice.business.pet.domain;

public final class PetPaidConfig {
    public static final boolean PAID_VOUCHER_ENABLED = false;

    private PetPaidConfig() {
    }
}
