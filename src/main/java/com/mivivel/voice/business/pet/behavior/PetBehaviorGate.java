package com.mivivel.voice.business.pet.behavior;

/** Behavior flag truth table — pure decision functions over a flag snapshot, so the table is
 *  testable without Android. The snapshot is composed by the engine before each decision. */
public final class PetBehaviorGate {
    private PetBehaviorGate() {}

    /** Where the pet is perched; assigned on perch arrival / release. */
    public enum Perch {NONE, SOFA, WINDOW, SLEEP_HOLD}

    /** Events that may release a perch. */
    public enum Trigger {TAP_PET, NEW_WALK}

    public enum Release {
        /** Sofa/window tapped → stretch off the perch. */
        STRETCH_RELEASE,
        /** A new walk leaves the perch or sleep. */
        WALK_RELEASE,
        /** Sleep tapped → uncurl and stretch. */
        WAKE,
        /** Not perched: nothing to release. */
        NONE
    }

    /** The transition table in data: a pet tap stretches off the sofa/window or wakes from
     *  sleep; any new walk releases whatever the perch is. */
    public static Release releaseOn(Perch perch, Trigger trigger) {
        // Besides the trigger, the perch is the only input. Sofa and window share one row, and
        // sleep hold has another.
        if (perch == Perch.SOFA || perch == Perch.WINDOW) {
            return trigger == Trigger.TAP_PET ? Release.STRETCH_RELEASE : Release.WALK_RELEASE;
        }
        if (perch == Perch.SLEEP_HOLD) {
            return trigger == Trigger.TAP_PET ? Release.WAKE : Release.WALK_RELEASE;
        }
        return Release.NONE;
    }

    /**
     * Returns a fresh snapshot with eyesOpen true and every other flag false.
     */
    public static State state() {
        return new State();
    }

    /** Mutable flag snapshot fed to the decisions. */
    public static final class State {
        private boolean behaviorBusy;
        private boolean walkBusy;
        private boolean perched;
        private boolean resting;
        /**
         * Defaults to open so blinks can fire before the first composition.
         */
        private boolean eyesOpen = true;
        private boolean voiceRecordingOrPlaying;
        private boolean voiceBusyAny;
        private boolean reducedMotion;

        public State behaviorBusy(boolean v) { this.behaviorBusy = v; return this; }
        public State walkBusy(boolean v) { this.walkBusy = v; return this; }
        public State perched(boolean v) { this.perched = v; return this; }
        public State resting(boolean v) { this.resting = v; return this; }
        public State eyesOpen(boolean v) { this.eyesOpen = v; return this; }
        public State voiceRecordingOrPlaying(boolean v) { this.voiceRecordingOrPlaying = v; return this; }
        public State voiceBusyAny(boolean v) { this.voiceBusyAny = v; return this; }
        public State reducedMotion(boolean v) { this.reducedMotion = v; return this; }

        public static boolean getBehaviorBusy(State s) { return s.behaviorBusy; }
        public static boolean getWalkBusy(State s) { return s.walkBusy; }
        public static boolean getPerched(State s) { return s.perched; }
        public static boolean getResting(State s) { return s.resting; }
        public static boolean getEyesOpen(State s) { return s.eyesOpen; }
        public static boolean getVoiceRecordingOrPlaying(State s) { return s.voiceRecordingOrPlaying; }
        public static boolean getVoiceBusyAny(State s) { return s.voiceBusyAny; }
        public static boolean getReducedMotion(State s) { return s.reducedMotion; }
    }

    public static boolean idleFires(State s) {
        // Idle blocks on voice only while recording or playing. Roam and walks block on
        // voiceBusyAny instead.
        return !State.getReducedMotion(s) && !State.getResting(s) && !State.getBehaviorBusy(s)
                && !State.getWalkBusy(s) && !State.getPerched(s) && !State.getVoiceRecordingOrPlaying(s);
    }

    public static boolean roamFires(State s) {
        return !State.getReducedMotion(s) && !State.getResting(s) && !State.getBehaviorBusy(s)
                && !State.getWalkBusy(s) && !State.getPerched(s) && !State.getVoiceBusyAny(s);
    }

    public static boolean blinkFires(State s) {
        // Blinks ignore the busy, walk, perch and voice flags. They need only open eyes and no
        // rest.
        return !State.getReducedMotion(s) && State.getEyesOpen(s) && !State.getResting(s);
    }

    public static boolean earFlickFires(State s) {
        // Ear flicks continue during walks and perches, but not during a behavior.
        return !State.getReducedMotion(s) && !State.getResting(s) && !State.getBehaviorBusy(s);
    }

    /**
     * reducedMotion is not checked either, so tapped and requested walks still run with reduced
     * motion on.
     */
    public static boolean walkAllowed(State s) {
        // deliberately excluded: perched (a new walk releases the perch), eyesOpen,
        // behaviorBusy (walks cancel behaviors)
        return !State.getWalkBusy(s) && !State.getResting(s) && !State.getVoiceBusyAny(s);
    }
}
