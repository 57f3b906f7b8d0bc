/*
 * Reports reduced motion when any of the three given animation scales is exactly zero.
 */
package com.mivivel.voice.business.pet.behavior;

public final class PetReducedMotionPolicy {
    private PetReducedMotionPolicy() {}

    public static boolean isReduced(float animatorScale, float transitionScale, float windowAnimationScale) {
        return animatorScale == 0f || transitionScale == 0f || windowAnimationScale == 0f;
    }
}
