/*
 * Drives the pet's autonomous life with four ticks: idle behavior, roaming, blink and ear flick.
 * Each tick rebuilds a shared PetBehaviorGate.State from the engine's flags and the two voice
 * suppliers, asks the gate whether to fire, then posts itself again. Roaming and hotspot taps go
 * through gotoAnchorDirect, which releases any perch, marks the walk busy and has the stage walk,
 * jump or teleport. On arrival, per-anchor effects may set a perch or a busy flag. Busy flags are
 * cleared by stage completion callbacks or by tracked delayed calls whose due times survive pause
 * and freeze.
 */
package com.mivivel.voice.business.pet.behavior;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * The pet's autonomous-behavior conductor: idle behaviors, anchor-to-anchor roaming, and the
 * ambient blink and ear-flick loops, all scheduled on a private main-thread Handler.
 *
 * <p>Every loop rechecks its flags through {@link PetBehaviorGate} when it fires. Timed
 * interaction feedback is tracked in a pending list so it can be rescheduled with its
 * remaining time after a pause or freeze.
 */
public final class PetBehaviorEngine {
    /**
     * Tracked through postAccountable, so after a pause the plant busy window continues with its
     * remaining time instead of starting over.
     */
    private static final long PLANT_BUSY_MS = 1200;        // nuzzle → behaviorBusy cleared
    private static final long CUSHION_FEEDBACK_DELAY_MS = 180; // sofa arrival → cushion squash
    private static final long RUG_RIPPLE_DELAY_MS = 200;    // roll starts → rug ripple
    private static final long LEAF_SWAY_DELAY_MS = 350;     // nuzzle starts → leaf sway
    /**
     * Also tracked: toySpot only flips when this delay elapses, so toy anchor lookups still use
     * the old spot during the pounce.
     */
    private static final long TOY_ROLL_DELAY_MS = 520;      // pounce → toy rolls to the next spot

    private final PetBehaviorStage stage;
    /**
     * Read fresh on every recompose; recording or playback blocks idle behaviors only, while any
     * voice activity also blocks roaming and walks.
     */
    private final BooleanSupplier voiceRecordingOrPlaying;
    private final BooleanSupplier voiceBusyAny;
    private final Random random = new Random();
    /**
     * Main-looper handler used only by this engine, so removeCallbacksAndMessages(null) in pause
     * and destroy clears this engine's ticks and delayed effects.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared snapshot reused by every decision; recompose overwrites all its flags except
     * reducedMotion, which only setReducedMotion writes.
     */
    private final PetBehaviorGate.State gate = new PetBehaviorGate.State();
    /**
     * Tracked delayed calls not yet run; an entry leaves the list when it runs, and the list
     * outlives pause and freeze so its calls can be reposted.
     */
    private final List<AccountableCall> pending = new ArrayList<>();

    private boolean started;
    private boolean paused;
    private boolean frozen;
    private boolean reducedMotion;
    /**
     * Set while a behavior plays and cleared by its completion callback or a tracked delay;
     * starting a new walk also clears it.
     */
    private boolean behaviorBusy;
    private boolean walkBusy;
    private boolean resting;
    private String currentAnchor = PetAnchorTable.HOME;
    /**
     * Index 0 or 1 of the toy's current spot; flips after each pounce at the toy.
     */
    private int toySpot;
    /**
     * Any perch other than NONE blocks idle and roam ticks until a pet tap or a new walk releases
     * it.
     */
    private PetBehaviorGate.Perch perch = PetBehaviorGate.Perch.NONE;
    /**
     * Toggled by the yarn hotspot: arriving at the yarn tips it, and a later tap on the yarn
     * rights it without moving the pet.
     */
    private boolean yarnTipped;
    /**
     * Passed with random to PetIdlePool.pick for the next idle choice; null before the first pick.
     */
    private String lastIdleBehavior;

    private final Runnable idleTick = () -> {
        // An early return does not repost the tick; resume or setFrozen(false) restarts the loop.
        if (!started || frozen || paused) return;
        recompose();
        if (PetBehaviorGate.idleFires(gate)) {
            String picked = PetIdlePool.pick(lastIdleBehavior, random);
            PetBehaviorLog.poolPick(picked, lastIdleBehavior);
            lastIdleBehavior = picked;
            playBehaviorName(picked);
        } else {
            // The logged reason names the first set flag in the order resting, walkBusy,
            // behaviorBusy, perched, and falls back to voice.
            PetBehaviorLog.busyBlock(resting ? "resting" : walkBusy ? "walkBusy"
                    : behaviorBusy ? "behaviorBusy" : perch != PetBehaviorGate.Perch.NONE ? "perched" : "voice");
        }
        scheduleIdle();
    };

    private final Runnable roamTick = () -> {
        if (!started || frozen || paused) return;
        recompose();
        if (PetBehaviorGate.roamFires(gate)) {
            List<String> pool = PetAnchorTable.roamPool(currentAnchor);
            // roamPool drops yarn and the current anchor from the eight static anchors, so it
            // holds six or seven keys and nextInt always gets a positive bound; from sofa the pool
            // is home, bed, window, plant, rug, toy.
            String next = pool.get(random.nextInt(pool.size()));
            PetBehaviorLog.roamFire(next);
            // Jump or walk is chosen by PetAnchorTable.isJumpMode, where only sofa and window
            // jump.
            gotoAnchor(next, reducedMotion);
        } else {
            PetBehaviorLog.roamSkip(resting ? "resting" : walkBusy ? "walkBusy"
                    : behaviorBusy ? "behaviorBusy" : perch != PetBehaviorGate.Perch.NONE ? "perched" : "voice");
        }
        scheduleRoam();
    };

    private final Runnable blinkTick = () -> {
        if (!started || frozen || paused) return;
        recompose();
        // blinkFires also requires open eyes, taken from stage.lidsHeld in recompose, so a blink
        // is skipped while the lids are held.
        if (PetBehaviorGate.blinkFires(gate)) PetBehaviorEngine.this.stage.blink();
        scheduleBlink();
    };

    private final Runnable earTick = () -> {
        if (!started || frozen || paused) return;
        recompose();
        if (PetBehaviorGate.earFlickFires(gate)) PetBehaviorEngine.this.stage.earFlickAmbient(random.nextBoolean());
        scheduleEarFlick();
    };

    public PetBehaviorEngine(PetBehaviorStage stage,
                             BooleanSupplier voiceRecordingOrPlaying,
                             BooleanSupplier voiceBusyAny) {
        this.stage = stage;
        this.voiceRecordingOrPlaying = voiceRecordingOrPlaying;
        this.voiceBusyAny = voiceBusyAny;
    }

    /** One authoritative desired state composed before every gate decision. */
    private void recompose() {
        // Copies the engine's flags and the current supplier values into the shared gate state, so
        // a decision never sees flags left from an earlier tick.
        gate.behaviorBusy(behaviorBusy)
                .walkBusy(walkBusy)
                .perched(perch != PetBehaviorGate.Perch.NONE)
                .resting(resting)
                .eyesOpen(!stage.lidsHeld())
                .voiceRecordingOrPlaying(voiceRecordingOrPlaying.getAsBoolean())
                .voiceBusyAny(voiceBusyAny.getAsBoolean());
    }

    /** Moves the pet to an anchor, jumping or walking as the anchor requires. */
    private void gotoAnchor(String anchor, boolean instant) {
        boolean jumpMode = PetAnchorTable.isJumpMode(anchor);
        gotoAnchorDirect(anchor, jumpMode, instant);
    }

    /**
     * jumpMode and instant come from the caller; playOnce passes jumpMode explicitly, overriding
     * the anchor table's jump rule.
     */
    private void gotoAnchorDirect(String anchor, boolean jumpMode, boolean instant) {
        recompose();
        // perched and behaviorBusy are not checked here, so a walk may interrupt a perch or a
        // running behavior, while walkBusy refuses a second walk until the first arrives.
        if (!PetBehaviorGate.walkAllowed(gate)) {
            PetBehaviorLog.busyBlock(walkBusy ? "walkBusy" : resting ? "resting" : "voice");
            return;
        }
        // Entering the walk releases the current perch through the transition table.
        PetBehaviorGate.Release release = PetBehaviorGate.releaseOn(perch, PetBehaviorGate.Trigger.NEW_WALK);
        // For NEW_WALK every perch other than NONE maps to WALK_RELEASE: sleep is undone by
        // clearing ZZZ and dim and uncurling, sofa and window by releasing the pose.
        if (release == PetBehaviorGate.Release.WALK_RELEASE) {
            if (perch == PetBehaviorGate.Perch.SLEEP_HOLD) {
                stage.setZzz(false, instant);
                stage.setDim(false, instant);
                stage.uncurlSleep(instant);
            } else {
                stage.releasePerch();
            }
            perch = PetBehaviorGate.Perch.NONE;
        }
        behaviorBusy = false; // an interrupted behavior never wedges roaming
        // Set before the stage call so ticks firing during the move see walkBusy and stay quiet.
        walkBusy = true;
        stage.cancelBehavior();
        // Instant moves teleport and run the arrival synchronously, so currentAnchor and arrival
        // effects are in place before this method returns.
        if (instant) {
            stage.teleport(anchor, toySpot);
            walkBusy = false;
            currentAnchor = anchor;
            onArrived(anchor, true);
            return;
        }
        Runnable arrive = () -> {
            walkBusy = false;
            currentAnchor = anchor;
            onArrived(anchor, false);
        };
        // The arrival runnable is the only place walkBusy is cleared for an animated move, so
        // roams and walks stay refused until the stage invokes it.
        if (jumpMode) stage.jump(anchor, toySpot, false, arrive);
        else stage.walk(anchor, toySpot, false, arrive);
    }

    /** Per-anchor arrival behavior. */
    private void onArrived(String anchor, boolean instant) {
        switch (anchor) {
            case PetAnchorTable.SOFA:
                // Sofa and window set a perch, which blocks idle and roam until a pet tap
                // stretches off or a new walk leaves.
                perch = PetBehaviorGate.Perch.SOFA;
                stage.poseSofa(instant, null);
                // The cushion squash, leaf sway and rug ripple are plain handler posts, not
                // tracked, so a pause drops them and resume does not repost them.
                handler.postDelayed(() -> stage.cushionSquash(instant), CUSHION_FEEDBACK_DELAY_MS);
                break;
            case PetAnchorTable.HOME:
                break;
            case PetAnchorTable.WINDOW:
                perch = PetBehaviorGate.Perch.WINDOW;
                stage.poseWindow(instant, null);
                break;
            case PetAnchorTable.PLANT:
                // Here behaviorBusy is cleared by the tracked delay rather than a stage callback,
                // ending 1200 ms of uptime after arrival, with the remainder kept across pauses.
                behaviorBusy = true;
                stage.nuzzlePlant(instant);
                handler.postDelayed(() -> stage.leafSway(instant), LEAF_SWAY_DELAY_MS);
                postAccountable(() -> behaviorBusy = false, PLANT_BUSY_MS);
                break;
            case PetAnchorTable.RUG:
                behaviorBusy = true;
                stage.playBehavior("roll", instant, () -> behaviorBusy = false);
                stage.showBubble("roll");
                handler.postDelayed(() -> stage.rugRipple(instant), RUG_RIPPLE_DELAY_MS);
                break;
            case PetAnchorTable.YARN:
                yarnTipped = true;
                stage.tipYarn(true, instant);
                break;
            case PetAnchorTable.TOY: {
                behaviorBusy = true;
                stage.playBehavior("pounce", instant, () -> behaviorBusy = false);
                // Alternates the two spots: 0 becomes 1 and 1 becomes 0.
                final int next = (toySpot + 1) % 2;
                postAccountable(() -> {
                    stage.rollToy(next, instant);
                    toySpot = next;
                }, TOY_ROLL_DELAY_MS);
                break;
            }
            case PetAnchorTable.BED:
                // Bed arrival sets the same sleep hold as enterResting but leaves resting false,
                // so a pet tap wakes it and a new walk uncurls it.
                perch = PetBehaviorGate.Perch.SLEEP_HOLD;
                stage.curlSleep(instant, null);
                stage.setZzz(true, instant);
                stage.setDim(true, instant);
                break;
            default:
                break;
        }
    }

    /** Named behavior + its bubble + the gated busy reset. */
    private void playBehaviorName(String name) {
        behaviorBusy = true;
        // Only stretch and roll show a bubble; other names just play.
        if ("stretch".equals(name)) stage.showBubble("stretch");
        else if ("roll".equals(name)) stage.showBubble("roll");
        // reducedMotion is passed as the instant flag for the behavior.
        stage.playBehavior(name, reducedMotion, () -> behaviorBusy = false);
    }

    /** Posts a delayed action tracked in the pending list, so it can be rescheduled with its
     *  remaining time after a pause or freeze. */
    private void postAccountable(Runnable action, long delayMs) {
        // The due time is absolute uptime, so the remaining delay can be recomputed after the
        // handler queue has been cleared.
        AccountableCall call = new AccountableCall(action, SystemClock.uptimeMillis() + delayMs);
        pending.add(call);
        handler.postDelayed(call, delayMs);
    }

    /**
     * Static accessor that lets AccountableCall reach the outer engine's pending list.
     */
    private static List<AccountableCall> pendingOf(PetBehaviorEngine self) {
        return self.pending;
    }

    /** Reposts every pending call with the time it still had left. */
    private void rescheduleAccountable() {
        long now = SystemClock.uptimeMillis();
        // Calls stay listed until they run, so each listed call is reposted; if one is posted
        // twice, the remove check in AccountableCall.run lets only the first run act.
        for (AccountableCall call : pending) {
            handler.postDelayed(call, PetPendingTimer.remainingMs(call.getDueUptimeMs(), now));
        }
    }

    private void scheduleIdle() {
        // Idle uses a fixed 4500 ms period, while the other loops take randomized delays from
        // PetIdlePool.
        handler.postDelayed(idleTick, 4500);
    }

    private void scheduleRoam() {
        handler.postDelayed(roamTick, PetIdlePool.nextRoamDelayMs(random));
    }

    private void scheduleBlink() {
        handler.postDelayed(blinkTick, PetIdlePool.nextBlinkDelayMs(random));
    }

    private void scheduleEarFlick() {
        handler.postDelayed(earTick, PetIdlePool.nextEarFlickDelayMs(random));
    }

    public void start() {
        // Posts one of each tick; each tick then reposts itself while the engine is running.
        started = true;
        scheduleIdle();
        scheduleRoam();
        scheduleBlink();
        scheduleEarFlick();
    }

    /** Stops every loop and pending wait and pauses the stage loops. */
    public void pause() {
        paused = true;
        // Clears every post, ticks and tracked calls included, but keeps the pending list so
        // resume can repost the tracked calls.
        handler.removeCallbacksAndMessages(null);
        stage.setLoopsPaused(true);
    }

    /** Resumes the stage loops, reschedules pending calls with their remaining time and
     *  restarts the loops. */
    public void resume() {
        // paused is cleared even while frozen, so a later setFrozen(false) can restart the loops
        // itself.
        paused = false;
        if (!started || frozen) return;
        stage.setLoopsPaused(false);
        rescheduleAccountable();
        scheduleIdle();
        scheduleRoam();
        scheduleBlink();
        scheduleEarFlick();
    }

    /** While frozen no loop or pending call may fire into the stage. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
        if (frozen) {
            // Only the ticks and tracked calls are removed; tracked calls stay in pending and are
            // reposted with their remaining time on unfreeze.
            handler.removeCallbacks(idleTick);
            handler.removeCallbacks(roamTick);
            handler.removeCallbacks(blinkTick);
            handler.removeCallbacks(earTick);
            for (AccountableCall call : pending) handler.removeCallbacks(call);
            stage.freeze();
        } else if (started && !paused) {
            stage.setLoopsPaused(false);
            rescheduleAccountable();
            scheduleIdle();
            scheduleRoam();
            scheduleBlink();
            scheduleEarFlick();
        }
    }

    public void setReducedMotion(boolean reducedMotion) {
        this.reducedMotion = reducedMotion;
        // recompose never writes reducedMotion, so the gate keeps this value; while it is on, the
        // idle, roam, blink and ear ticks all decline to fire.
        gate.reducedMotion(reducedMotion);
    }

    /** Plays a named behavior once; "walk:" and "jump:" prefixes move to the named anchor,
     *  "toy" walks to the toy. */
    public void playOnce(String behaviorName) {
        // Null or empty names are ignored.
        if (behaviorName == null || behaviorName.isEmpty()) return;
        if (behaviorName.startsWith("walk:")) {
            // substring(5) strips the five-character prefix, so walk:bed walks to bed, and the
            // explicit jump flag overrides the anchor table's rule.
            gotoAnchorDirect(behaviorName.substring(5), false, reducedMotion);
        } else if (behaviorName.startsWith("jump:")) {
            gotoAnchorDirect(behaviorName.substring(5), true, reducedMotion);
        } else if (PetAnchorTable.TOY.equals(behaviorName)) {
            gotoAnchorDirect(PetAnchorTable.TOY, false, reducedMotion);
        } else {
            // Other names play directly, without the idle gate, and keep behaviorBusy set until
            // the stage callback.
            playBehaviorName(behaviorName);
        }
    }

    public void onHotspotTapped(String key, boolean instant) {
        // A tipped yarn is righted on tap without moving the pet; an upright yarn is reached by a
        // walk, and arrival tips it.
        if (PetAnchorTable.YARN.equals(key)) {
            if (yarnTipped) {
                yarnTipped = false;
                stage.tipYarn(false, instant);
            } else {
                gotoAnchor(PetAnchorTable.YARN, instant);
            }
        } else if (PetAnchorTable.HANG.equals(key)) {
            // hang has a hotspot box but no anchor, so tapping it only sways it.
            stage.swayHang(instant);
        } else {
            // Any other key is walked or jumped to, subject to walkAllowed.
            gotoAnchor(key, instant);
        }
    }

    /** Handles a tap on the pet: releases a perch or wakes from sleep, otherwise bounces.
     *  Returns true when the tap was consumed. */
    public boolean onPetTapped(boolean instant) {
        // With TAP_PET, sofa or window gives STRETCH_RELEASE, sleep hold gives WAKE and no perch
        // gives NONE.
        PetBehaviorGate.Release release = PetBehaviorGate.releaseOn(perch, PetBehaviorGate.Trigger.TAP_PET);
        if (release == PetBehaviorGate.Release.STRETCH_RELEASE) {
            perch = PetBehaviorGate.Perch.NONE;
            // gate.perched is updated at once rather than waiting for the next recompose.
            gate.perched(false);
            behaviorBusy = true;
            stage.releaseWithStretch(instant, () -> behaviorBusy = false);
            return true;
        }
        if (release == PetBehaviorGate.Release.WAKE) {
            perch = PetBehaviorGate.Perch.NONE;
            stage.setZzz(false, instant);
            stage.setDim(false, instant);
            stage.uncurlSleep(instant);
            // The stretch after waking keeps behaviorBusy set until its callback, so idle and roam
            // hold off meanwhile.
            behaviorBusy = true;
            stage.stretch(instant, () -> behaviorBusy = false);
            return true;
        }
        // Reached only with no perch: the tap is consumed without a bounce during a walk or rest,
        // and a plain bounce returns false.
        if (walkBusy || resting) return true; // walking or resting: no bounce
        stage.bounce();
        return false;
    }

    /** Rest entrance: cancel interrupted work, hold the sleep pose, ZZZ + dim, resting flag. */
    public void enterResting(boolean instant) {
        // walkBusy is cleared here rather than by an arrival callback, leaving resting as the flag
        // that refuses new walks.
        walkBusy = false;
        resting = true;
        gate.resting(true);
        gate.perched(false);
        // A sofa or window pose is released on the stage first; an existing sleep hold is kept.
        if (perch == PetBehaviorGate.Perch.SOFA || perch == PetBehaviorGate.Perch.WINDOW) {
            stage.releasePerch();
        }
        perch = PetBehaviorGate.Perch.SLEEP_HOLD;
        stage.cancelBehavior();
        stage.curlSleep(instant, null);
        stage.setZzz(true, instant);
        stage.setDim(true, instant);
    }

    /** Leaves rest: clear ZZZ + dim, uncurl and stretch. */
    public void wakeFromRest(boolean instant) {
        // resting is cleared in both the engine and the gate, so the gate agrees before the next
        // recompose.
        resting = false;
        gate.resting(false);
        perch = PetBehaviorGate.Perch.NONE;
        stage.setZzz(false, instant);
        stage.setDim(false, instant);
        stage.uncurlSleep(instant);
        behaviorBusy = true;
        stage.stretch(instant, () -> behaviorBusy = false);
    }

    public int toySpot() {
        return toySpot;
    }

    public String currentAnchor() {
        return currentAnchor;
    }

    public void destroy() {
        // With started false, any tick that still runs returns without reposting; with pending
        // cleared, any tracked call that still runs finds itself absent and skips its action.
        started = false;
        handler.removeCallbacksAndMessages(null);
        pending.clear();
    }

    /** Delayed call that only runs while it is still in the pending list. */
    public final class AccountableCall implements Runnable {
        private final Runnable action;
        /**
         * Absolute uptime in milliseconds when the call is due, used to compute the remaining
         * delay on repost.
         */
        private final long dueUptimeMs;

        AccountableCall(Runnable action, long dueUptimeMs) {
            this.action = action;
            this.dueUptimeMs = dueUptimeMs;
        }

        long getDueUptimeMs() {
            return dueUptimeMs;
        }

        @Override
        public void run() {
            // remove returns true only for the first run while the call is listed, so a call
            // posted twice acts once and a call cleared by destroy does nothing.
            if (pendingOf(PetBehaviorEngine.this).remove(this)) {
                action.run();
            }
        }
    }
}
