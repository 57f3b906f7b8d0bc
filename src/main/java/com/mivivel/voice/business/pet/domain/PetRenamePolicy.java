/*
 * Allows renaming only when the user is a member.
 */
package com.mivivel.voice.business.pet.domain;

public final class PetRenamePolicy {
    private PetRenamePolicy() {
    }

    public static boolean isRenameAllowed(boolean isMember) {
        return isMember;
    }
}
