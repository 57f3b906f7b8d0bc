/*
 * Returns ms left before a deadline, floored at 0 once it has passed.
 */
package com.mivivel.voice.business.pet.behavior;

public final class PetPendingTimer {
    private PetPendingTimer() {}

    public static long remainingMs(long deadlineMs, long nowMs) {
        return Math.max(0L, deadlineMs - nowMs);
    }
}
