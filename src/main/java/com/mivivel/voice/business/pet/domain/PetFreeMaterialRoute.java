/*
 * Results of freeMaterialRoute: spend a free use, grey out for a member at the limit, or guide a
 * non-member.
 */
package com.mivivel.voice.business.pet.domain;

public enum PetFreeMaterialRoute {
    CONSUME,
    VIP_GREY_OUT,
    NON_VIP_GUIDE
}
