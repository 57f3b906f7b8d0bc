/*
 * Holds the log hooks the engine calls when it picks idle behaviors, fires or skips roaming, and
 * is blocked by busy flags; every body here is empty, so these calls have no effect.
 */
package com.mivivel.voice.business.pet.behavior;

import java.util.Collections;
import java.util.List;

/** Behavior event log hooks; all are no-ops in this build. */
public final class PetBehaviorLog {
    private PetBehaviorLog() {}

    public static void setEnabled(boolean enabled) {
    }

    public static void roamFire(String to) {
    }

    public static void roamSkip(String busyFlag) {
    }

    public static void busyBlock(String busyFlag) {
    }

    public static void walkStart(String anchor, long distancePx) {
    }

    public static void walkEnd(String anchor) {
    }

    public static void jumpStart(boolean clearPath, long leftPx, long contact, long takeoff, long landing) {
    }

    public static void jumpEnd(float errorX, float errorY, int retries) {
    }

    public static void poolPick(String picked, String previousLast) {
    }

    public static void clearRecorded() {
    }

    public static List<String> recorded() {
        // Collections.emptyList is immutable, so callers always receive an empty list they cannot
        // add to.
        return Collections.emptyList();
    }
}
