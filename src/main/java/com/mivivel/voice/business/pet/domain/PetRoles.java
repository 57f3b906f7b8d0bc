/*
 * Holds the origin role id and assigns avatar tones by cycling through a fixed list by index.
 */
package com.mivivel.voice.business.pet.domain;

public final class PetRoles {
    public static final String ORIGIN_ID = "origin";

    private static final AvatarTone[] VOICE_TONES = new AvatarTone[]{
            AvatarTone.ROSE,
            AvatarTone.WARM,
            AvatarTone.MINT
    };

    private PetRoles() {
    }

    public static AvatarTone avatarTone(int index) {
        // A negative index falls back to MINT; without this check, the array access would throw.
        if (index < 0) return AvatarTone.MINT;
        // Cycles ROSE, WARM, MINT. For example, index 4 gives 4 % 3 = 1, which is WARM.
        return VOICE_TONES[index % VOICE_TONES.length];
    }

    public enum AvatarTone {
        MINT,
        ROSE,
        WARM
    }
}
