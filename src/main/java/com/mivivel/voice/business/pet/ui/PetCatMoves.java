/*
 * Drives cat-only animations on the views a PetCatRig exposes, using ValueAnimators,
 * ViewPropertyAnimators and main-thread Handler posts. play picks a behaviour chain by name. Each
 * chain records the current behaviorGeneration and resets the properties it moved in an end
 * callback registered with rig.runHeld. It then calls finish, which clears the rig's guards and
 * runs the continuation, but only if cancelChain has not bumped the generation in the meantime.
 * Perch poses and curl-up sleep are separate entry points whose continuations are posted on a
 * timer with no generation check. Tail behaviours stop the rig's tail loop and restart it when
 * they end.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.mivivel.voice.business.pet.behavior.PetMotionSpec;

/** Cat-exclusive motion motifs and chains. */
public final class PetCatMoves {
    /**
     * Duration of the curl-up animation, and also the delay before curlSleep posts its
     * continuation.
     */
    private static final long CURL_MS = 700L;
    /**
     * Lid fade time used when doze, yawn and curlSleep close or reopen the lids.
     */
    private static final long LID_CLOSE_MS = 90L;

    /**
     * Perch ear flicks are posted at these offsets from the start of the pose, so the right ear
     * follows the left by 120 ms.
     */
    private static final long PERCH_EAR_L_MS = 520L;
    private static final long PERCH_EAR_R_MS = 640L;
    // ── stretch ──
    private static final long STRETCH_MS = 1200L;
    /**
     * Shared by both perch poses as the settle-animation length and as the delay before their
     * continuation runs.
     */
    private static final long POSE_MS = 450L;
    // ── tail sweep ──
    private static final float TAIL_WAG_LOW_DEG = -9f;
    /**
     * waveDeg maps each tail segment between these two angles, so a sweep spans 20 degrees and
     * leans 2 degrees further one way.
     */
    private static final float TAIL_WAG_HIGH_DEG = 11f;
    /**
     * One full wag period in ms. Both tailWag and waveDeg read animator values in milliseconds,
     * not as a 0–1 fraction.
     */
    private static final long TAIL_WAG_CYCLE_MS = 1000L;
    /**
     * Length of the tail sweep, which is slightly more than one wag cycle.
     */
    private static final long TAIL_WAG_HOLD_MS = 1100L;
    /**
     * Phase lag between neighbouring tail segments. Segment 3 lags by 1460 ms, which wraps to 460
     * ms within the 1000 ms cycle.
     */
    private static final long TAIL_SWAY_PHASE_MS = 730L;
    /**
     * Duration of the alpha fade on the first tail segment when curling up or uncurling.
     */
    private static final long TAIL_FADE_MS = 400L;

    // ── signature behaviours ──
    private static final long LICK_MS = 1600L;
    /**
     * Each lick pulse keeps the mouth open this long. pulseMouth then waits the same time before
     * the next pulse.
     */
    private static final long LICK_MOUTH_MS = 240L;
    private static final long YAWN_MS = 1400L;
    /**
     * The yawn's mouth closes this long after it opens, well before the 1400 ms head motion ends.
     */
    private static final long YAWN_MOUTH_HOLD_MS = 620L;
    private static final long POUNCE_MS = 1000L;
    /**
     * The fast tail wave during a pounce runs 100 ms shorter than the pounce body.
     */
    private static final long POUNCE_TAIL_MS = 900L;
    private static final long ROLL_MS = 1400L;
    /**
     * Peak body swing of the roll. Head and tail angles are computed as fractions of it, so
     * changing it rescales only the body swing.
     */
    private static final float ROLL_SWING_DEG = 22f;
    private static final float ROLL_TAIL_DEG = 8f;
    private static final float ROLL_HEAD_DEG = 15f;
    /**
     * The head shake covers 1.5 sine cycles in this time.
     */
    private static final long HEADSHAKE_MS = 700L;
    private static final long GROOM_MS = 1800L;
    /**
     * Groom mouth pulse length. Two pulses starting at 200 ms open the mouth at 200 and 720 ms.
     */
    private static final long GROOM_MOUTH_MS = 260L;
    private static final long PATROL_SCAN_MS = 2200L;
    /**
     * The tail raise runs this long, and the head sweep is delayed by the same amount so it starts
     * once the tail is up.
     */
    private static final long PATROL_TAIL_RAISE_MS = 700L;

    /** doze: head droops, holds, wakes with a shake, then settles. */
    private static final long DOZE_FALL_MS = 700L;
    /**
     * Doze timing adds up as fall 700 + hold 1000 + wake 300 + settle 600, about 2.6 s before
     * finish runs.
     */
    private static final long DOZE_HOLD_MS = 1000L;
    private static final long DOZE_SETTLE_MS = 600L;
    private static final long DOZE_WAKE_MS = 300L;

    /**
     * Supplies every view and shared service these moves animate. It is never null-checked, so it
     * must be non-null.
     */
    private final PetCatRig rig;
    /**
     * Bound to the main looper so posted steps touch views on the UI thread. Posts are never
     * removed, so cancelling a chain does not stop pending ear flicks or mouth pulses.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Chain token. Each chain captures it at start and compares it in later callbacks. Only
     * equality is checked, so wrap-around on overflow does no harm.
     */
    private int behaviorGeneration;

    public PetCatMoves(PetCatRig rig) {
        this.rig = rig;
    }

    /** Invalidates queued chain callbacks. */
    public void cancelChain() {
        // Bumping the token makes every chain that captured an older value skip finish, so its
        // continuation never runs. Their end callbacks still reset the views they moved.
        behaviorGeneration++;
    }

    /** Instant curled-nap pose. */
    public void curlSleepInstant() {
        // Sets the end values of curlSleep directly, with no animation, and hides the first tail
        // segment at once instead of fading it.
        float u = rig.catUnit();
        rig.poseLayer().setScaleX(0.94f);
        rig.poseLayer().setScaleY(0.9f);
        rig.poseLayer().setRotation(-4f);
        rig.poseLayer().setTranslationY(9f * u);
        rig.headLayer().setRotation(9f);
        rig.headLayer().setTranslationY(5f * u);
        rig.setLidsVisible(true, 0L);
        rig.tailSegment1().setAlpha(0f);
    }

    // ── behaviour chains ──────────────────────────────────────────

    public void releaseWithStretch(Runnable then) {
        // Clearing the perch pose first means the stretch animates from the neutral pose instead
        // of from a sit.
        releasePerch();
        stretch(then);
    }

    /** Plays the named cat behaviour; with reduced motion the callback runs straight away. */
    public void play(String life, boolean reduced, Runnable then) {
        // Reduced motion skips all animation, but still clears the rig's guards before continuing,
        // just as finish does.
        if (reduced) {
            rig.clearGuards();
            then.run();
            return;
        }
        switch (life) {
            case "doze" -> doze(then);
            case "stretch" -> stretch(then);
            case "tail" -> tailWag(then);
            case "ear" -> doubleEarFlick(then);
            case "yawn" -> yawn(then);
            case "lick" -> lick(then);
            case "roll" -> roll(then);
            case "headshake" -> headShake(then);
            case "groom" -> groom(then);
            case "pounce" -> pounce(then);
            case "patrol" -> patrol(then);
            // An unknown name runs the continuation directly and, unlike the reduced path, does
            // not clear the guards.
            default -> then.run();
        }
    }

    /** Doze: lids close and the head droops, holds, shakes awake, then the lids open. */
    private void doze(Runnable then) {
        // The generation is checked at each of the four asynchronous steps, so cancelling mid-doze
        // stops the chain at whichever step comes next.
        int g = behaviorGeneration;
        rig.setLidsVisible(true, LID_CLOSE_MS);
        // Droops to 9 degrees and 5 units. headWakeShake starts its lerp from these same values,
        // so the two must stay in step.
        animateHeadTo(9f, 5f, DOZE_FALL_MS, () -> {
            if (chainStale(g)) return;
            handler.postDelayed(() -> {
                if (chainStale(g)) return;
                headWakeShake(() -> {
                    if (chainStale(g)) return;
                    // The lids open first, and finish waits a further 600 ms for them to settle.
                    rig.setLidsVisible(false, LID_CLOSE_MS);
                    handler.postDelayed(() -> {
                        if (chainStale(g)) return;
                        finish(then);
                    }, DOZE_SETTLE_MS);
                });
            }, DOZE_HOLD_MS);
        });
    }

    /** Stretch: the pose narrows and rises and back again, the head tilts during the second half. */
    public void stretch(Runnable then) {
        int g = behaviorGeneration;
        float u = rig.catUnit();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(STRETCH_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // e rises over the first half and falls over the second. At t = 0.5 both branches feed
            // 1 into easeStandard, so the peak joins smoothly.
            float e = t < 0.5f
                    ? PetAnim.easeStandard(t * 2f)
                    : PetAnim.easeStandard((1f - t) * 2f);
            rig.poseLayer().setScaleX(PetAnim.lerp(1f, 0.95f, e));
            rig.poseLayer().setScaleY(PetAnim.lerp(1f, 1.09f, e));
            // Negative Y raises the pose by up to 4 cat units, while X narrows to 0.95 and Y
            // stretches to 1.09.
            rig.poseLayer().setTranslationY(PetAnim.lerp(0f, -4f * u, e));
            // The head stays still for the first half, eases in over the second, and is faded
            // linearly over the last 15%. At t = 0.925 the fade factor is 1 − 0.075/0.15 = 0.5.
            float headEase = t < 0.5f ? 0f : PetAnim.easeStandard((t - 0.5f) * 2f);
            rig.headLayer().setRotation(-7f * headEase * (t < 0.85f ? 1f : 1f - (t - 0.85f) / 0.15f));
        });
        rig.runHeld(a, () -> {
            // The view reset runs before the stale check, so a cancelled stretch still leaves the
            // pose neutral.
            resetPose();
            rig.headLayer().setRotation(0f);
            if (chainStale(g)) return;
            finish(then);
        });
        a.start();
    }

    /** Lick: the right paw rises to the mouth while the head leans and dips, the mouth pulses. */
    private void lick(Runnable then) {
        int g = behaviorGeneration;
        float u = rig.catUnit();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(LICK_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // Uses a single triangle value for paw and head, so the paw reaches the mouth exactly
            // as the head dips most.
            float e = PetAnim.triangle(t);
            // paw rises to the mouth and back
            rig.pawRightView().setTranslationX(-3f * u * e);
            rig.pawRightView().setTranslationY(-14f * u * e);
            rig.pawRightView().setRotation(-8f * e);
            // the head leans and dips toward the paw
            rig.headLayer().setRotation(12f * e);
            rig.headLayer().setTranslationY(6f * u * e);
        });
        rig.runHeld(a, () -> {
            rig.pawRightView().setTranslationX(0f);
            rig.pawRightView().setTranslationY(0f);
            rig.pawRightView().setRotation(0f);
            rig.headLayer().setRotation(0f);
            rig.headLayer().setTranslationY(0f);
            // Closes the mouth in case the last pulse is still open. Later pulses posted by
            // pulseMouth can still fire after this.
            rig.setMouthOpen(false);
            if (chainStale(g)) return;
            finish(then);
        });
        // Three 240 ms pulses open at 0, 480 and 960 ms and close at 240, 720 and 1200 ms, all
        // within the 1600 ms lick.
        pulseMouth(LICK_MOUTH_MS, 3, 0L);
        a.start();
    }

    /** Yawn: the head tips back with the mouth open and lids closed, with a staggered ear flick. */
    private void yawn(Runnable then) {
        int g = behaviorGeneration;
        float u = rig.catUnit();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(YAWN_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // The head eases back over the first 80% and returns over the last 20%. Both branches
            // take input 1 at t = 0.8.
            float e = t < 0.8f
                    ? PetAnim.easeStandard(t / 0.8f)
                    : PetAnim.easeStandard((1f - t) / 0.2f);
            rig.headLayer().setRotation(8f * e);
            rig.headLayer().setTranslationY(-3.5f * u * e);
        });
        rig.runHeld(a, () -> {
            rig.headLayer().setRotation(0f);
            rig.headLayer().setTranslationY(0f);
            rig.setLidsVisible(false, LID_CLOSE_MS);
            rig.setMouthOpen(false);
            if (chainStale(g)) return;
            finish(then);
        });
        // Lids close over YAWN_MS / 7 = 200 ms. The ear flicks below start at 200 and 400 ms.
        rig.setLidsVisible(true, YAWN_MS / 7L);
        // The mouth is closed by a timer rather than by the animator, so it shuts at 620 ms while
        // the head is still tipped.
        handler.postDelayed(() -> rig.setMouthOpen(false), YAWN_MOUTH_HOLD_MS);
        rig.setMouthOpen(true);
        flickEar(rig.earLeftView(), YAWN_MS / 7L);
        flickEar(rig.earRightView(), YAWN_MS / 7L * 2L);
        a.start();
    }

    /** Pounce: crouch, spring forward, stretch, skid and land with a small bounce, the ears flick on landing. */
    private void pounce(Runnable then) {
        int g = behaviorGeneration;
        float u = rig.catUnit();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(POUNCE_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // Crouch phase: one full sine cycle of ±2 degrees of pose rotation over the first 20%.
            if (t < 0.20f) {
                float kink = (float) Math.sin(t / 0.20f * Math.PI * 2.0) * 2f;
                rig.poseLayer().setRotation(kink);
            } else if (t < 0.70f) {
                float e = PetAnim.easeStandard((t - 0.20f) / 0.50f);
                rig.poseLayer().setRotation(0f);
                rig.poseLayer().setTranslationX(7f * u * e);
                rig.poseLayer().setTranslationY(-13f * u * e);
                rig.poseLayer().setScaleX(PetAnim.lerp(1f, 1.08f, e));
                rig.poseLayer().setScaleY(PetAnim.lerp(1f, 0.95f, e));
                rig.pawLeftView().setTranslationX(-12f * u * e);
                rig.pawRightView().setTranslationX(-12f * u * e);
                rig.pawLeftView().setRotation(-14f * e);
                rig.pawRightView().setRotation(-14f * e);
            } else if (t < 0.85f) {
                // Skid phase: squash deepens and the pose drops from −13 to +2 units. At t =
                // 0.775, skid = 0.5, scaleX = 1.10, scaleY = 0.915 and Y = −5.5 units.
                float skid = (t - 0.70f) / 0.15f;
                rig.poseLayer().setScaleX(PetAnim.lerp(1.08f, 1.12f, skid));
                rig.poseLayer().setScaleY(PetAnim.lerp(0.95f, 0.88f, skid));
                rig.poseLayer().setTranslationY(PetAnim.lerp(-13f, 2f, skid) * u);
            } else {
                // Landing phase. The paws are not reset here and stay where the spring left them
                // until the end callback.
                float settle = PetAnim.easeStandard((t - 0.85f) / 0.15f);
                resetPouncePose(u, settle);
            }
        });
        rig.runHeld(a, () -> {
            resetPose();
            rig.pawLeftView().setTranslationX(0f);
            rig.pawRightView().setTranslationX(0f);
            rig.pawLeftView().setRotation(0f);
            rig.pawRightView().setRotation(0f);
            // The tail loop is restarted here as well as when tailFastWave ends, since the two
            // animators finish at different times.
            rig.restartTailLoop();
            if (chainStale(g)) return;
            // The landing ear flicks run only when the chain is still current. A cancelled pounce
            // lands silently.
            flickEar(rig.earLeftView(), 0L);
            flickEar(rig.earRightView(), 60L);
            finish(then);
        });
        tailFastWave();
        a.start();
    }

    /** Fast tail wave during the pounce, then the tail loop resumes. */
    private void tailFastWave() {
        rig.stopTailLoop();
        // Animates in milliseconds (0 to 900) so waveDeg can take the value directly as time.
        ValueAnimator a = ValueAnimator.ofFloat(0f, (float) POUNCE_TAIL_MS);
        a.setDuration(POUNCE_TAIL_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // With a 300 ms cycle the tail completes three waves, and the segment offsets of 0,
            // 100 and 200 ms ripple the wave down the tail.
            long cycleMs = 300L;
            rig.tailSegment1().setRotation(waveDeg(t, 0L, cycleMs));
            rig.tailSegment2().setRotation(waveDeg(t, 100L, cycleMs));
            rig.tailSegment3().setRotation(waveDeg(t, 200L, cycleMs));
        });
        rig.runHeld(a, () -> rig.restartTailLoop());
        a.start();
    }

    /** Roll: the body swings side to side and squashes, head and tail counter-swing, then the tail loop resumes. */
    private void roll(Runnable then) {
        int g = behaviorGeneration;
        rig.stopTailLoop();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(ROLL_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // Body swing comes from PetMotionSpec.rollSwingDeg, and the head and tail below are
            // scaled against ROLL_SWING_DEG.
            float spin = PetMotionSpec.rollSwingDeg(t, ROLL_SWING_DEG);
            rig.bodyLayer().setRotation(spin);
            // |sin(2πt)| peaks at t = 0.25 and 0.75, where the body is widest (scaleX 1.06) and
            // flattest (scaleY 0.96).
            float blend = (float) Math.sin(t * Math.PI * 2.0);
            rig.bodyLayer().setScaleX(Math.abs(blend) * 0.06f + 1f);
            rig.bodyLayer().setScaleY(1f - Math.abs(blend) * 0.04f);
            // The head counter-rotates in proportion to the swing. At a 22-degree swing the head
            // sits at −15 and the tail segments at −8, −6 and −4.
            rig.headLayer().setRotation(-ROLL_HEAD_DEG * spin / ROLL_SWING_DEG);
            float counter = -spin;
            rig.tailSegment1().setRotation(ROLL_TAIL_DEG * counter / ROLL_SWING_DEG);
            rig.tailSegment2().setRotation(6f * counter / ROLL_SWING_DEG);
            rig.tailSegment3().setRotation(counter * 4f / ROLL_SWING_DEG);
        });
        rig.runHeld(a, () -> {
            rig.tailSegment1().setRotation(0f);
            rig.tailSegment2().setRotation(0f);
            rig.tailSegment3().setRotation(0f);
            rig.restartTailLoop();
            rig.bodyLayer().setRotation(0f);
            rig.bodyLayer().setScaleX(1f);
            rig.bodyLayer().setScaleY(1f);
            rig.headLayer().setRotation(0f);
            if (chainStale(g)) return;
            finish(then);
        });
        a.start();
    }

    /** Head shake: the head swings side to side one and a half times. */
    private void headShake(Runnable then) {
        int g = behaviorGeneration;
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(HEADSHAKE_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // sin(3πt) makes 1.5 side-to-side swings and returns to zero at t = 1, so the end
            // reset causes no jump.
            float swing = (float) Math.sin(t * Math.PI * 2.0 * 1.5) * 8f;
            rig.headLayer().setRotation(swing);
        });
        rig.runHeld(a, () -> {
            rig.headLayer().setRotation(0f);
            if (chainStale(g)) return;
            finish(then);
        });
        a.start();
    }

    /** Groom: the head tilts and dips in short strokes while the mouth pulses. */
    private void groom(Runnable then) {
        int g = behaviorGeneration;
        float u = rig.catUnit();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(GROOM_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            float dip = PetAnim.triangle(t);
            // The base tilt moves between −14 and −11 degrees as dip rises and falls, and the
            // strokes ride ±3 degrees on top of it.
            float tilt = PetAnim.lerp(-14f, -11f, dip);
            float stroke = (float) Math.sin(t * Math.PI * 2.0 * 3.5) * 3f; // short up-and-down strokes
            rig.headLayer().setRotation(tilt + stroke);
            rig.headLayer().setTranslationY(6.5f * u * dip);
        });
        rig.runHeld(a, () -> {
            rig.headLayer().setRotation(0f);
            rig.headLayer().setTranslationY(0f);
            rig.setMouthOpen(false);
            if (chainStale(g)) return;
            finish(then);
        });
        // Two 260 ms pulses open at 200 and 720 ms and close at 460 and 980 ms.
        pulseMouth(GROOM_MOUTH_MS, 2, 200L);
        a.start();
    }

    /** Patrol: the tail raises, the head scans side to side with a light bob, then the tail lowers. */
    private void patrol(Runnable then) {
        int g = behaviorGeneration;
        rig.stopTailLoop();
        ValueAnimator tailRaise = ValueAnimator.ofFloat(0f, 1f);
        tailRaise.setDuration(PATROL_TAIL_RAISE_MS);
        // The tail raise uses an interpolated value, so each segment eases to −18, −16 and −12
        // degrees.
        tailRaise.setInterpolator(PetAnim.EASE_STANDARD);
        tailRaise.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            rig.tailSegment1().setRotation(-18f * t);
            rig.tailSegment2().setRotation(-16f * t);
            rig.tailSegment3().setRotation(t * -12f);
        });
        // Registered with no end action. The tail stays raised until patrolTailLower or the stale
        // path below brings it down.
        rig.runHeld(tailRaise, null);
        tailRaise.start();

        ValueAnimator sweep = ValueAnimator.ofFloat(0f, 1f);
        sweep.setDuration(PATROL_SCAN_MS);
        // The sweep is started at the same moment as the raise, but this delay makes the head scan
        // begin as the raise ends.
        sweep.setStartDelay(PATROL_TAIL_RAISE_MS);
        sweep.setInterpolator(new LinearInterpolator());
        sweep.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            double arc = t * Math.PI * 2.0;
            // The head makes 3.5 swings of ±8 degrees while the pose bobs through two cycles of ±2
            // units.
            float swing = (float) Math.sin(arc * 3.5) * 8f;
            rig.headLayer().setRotation(swing);
            float bob = (float) Math.sin(arc * 2.0) * 2f * rig.catUnit();
            rig.poseLayer().setTranslationY(bob);
        });
        rig.runHeld(sweep, () -> {
            rig.headLayer().setRotation(0f);
            rig.poseLayer().setTranslationY(0f);
            // A cancelled patrol snaps the raised tail straight to zero and restarts the loop,
            // instead of animating it down.
            if (chainStale(g)) {
                rig.tailSegment1().setRotation(0f);
                rig.tailSegment2().setRotation(0f);
                rig.tailSegment3().setRotation(0f);
                rig.restartTailLoop();
                return;
            }
            patrolTailLower(g, then);
        });
        sweep.start();
        // Ear flicks are timed from the call, so the left ear twitches during the tail raise and
        // the right one during the scan.
        flickEar(rig.earLeftView(), 300L);
        flickEar(rig.earRightView(), 1180L);
    }

    /**
     * Animates from 1 to 0 with the same formulas as the raise, so the tail retraces its path
     * down. The chain's token is passed in so the check still refers to the chain's start.
     */
    private void patrolTailLower(int g, Runnable then) {
        ValueAnimator tailDrop = ValueAnimator.ofFloat(1f, 0f);
        tailDrop.setDuration(PATROL_TAIL_RAISE_MS);
        tailDrop.setInterpolator(PetAnim.EASE_STANDARD);
        tailDrop.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            rig.tailSegment1().setRotation(-18f * t);
            rig.tailSegment2().setRotation(-16f * t);
            rig.tailSegment3().setRotation(t * -12f);
        });
        rig.runHeld(tailDrop, () -> {
            rig.restartTailLoop();
            if (chainStale(g)) return;
            finish(then);
        });
        tailDrop.start();
    }

    /** Pounce landing: the pose eases back from the skid to the neutral frame. */
    private void resetPouncePose(float u, float settle) {
        // Eases each pose property from its skid end value back to neutral. At settle = 1, scale
        // is 1 and both translations are 0.
        rig.poseLayer().setScaleX(PetAnim.lerp(1.12f, 1f, settle));
        rig.poseLayer().setScaleY(PetAnim.lerp(0.88f, 1f, settle));
        rig.poseLayer().setTranslationX(PetAnim.lerp(7f, 0f, settle) * u);
        rig.poseLayer().setTranslationY(PetAnim.lerp(2f, 0f, settle) * u);
    }

    /** Tail sweep: the tail stops its loop, sweeps with phase-shifted segments, then the loop resumes. */
    private void tailWag(Runnable then) {
        int g = behaviorGeneration;
        rig.stopTailLoop();
        // Values are milliseconds from 0 to 1100, so waveDeg reads them as time within each 1000
        // ms cycle.
        ValueAnimator a = ValueAnimator.ofFloat(0f, (float) TAIL_WAG_HOLD_MS);
        a.setDuration(TAIL_WAG_HOLD_MS);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            rig.tailSegment1().setRotation(waveDeg(t, 0L, TAIL_WAG_CYCLE_MS));
            rig.tailSegment2().setRotation(waveDeg(t, TAIL_SWAY_PHASE_MS, TAIL_WAG_CYCLE_MS));
            rig.tailSegment3().setRotation(waveDeg(t, TAIL_SWAY_PHASE_MS * 2L, TAIL_WAG_CYCLE_MS));
        });
        rig.runHeld(a, () -> {
            rig.tailSegment1().setRotation(0f);
            rig.tailSegment2().setRotation(0f);
            rig.tailSegment3().setRotation(0f);
            rig.restartTailLoop();
            if (chainStale(g)) return;
            finish(then);
        });
        a.start();
    }

    private float waveDeg(float t, long offsetMs, long cycleMs) {
        // The double modulo keeps phase in [0, 1) for negative inputs. For t = 0, offset 730,
        // cycle 1000: (−730 % 1000 + 1000) % 1000 = 270, giving phase 0.27.
        float phase = ((t - offsetMs) % cycleMs + cycleMs) % cycleMs / cycleMs;
        // Maps the triangle of the phase onto the −9 to 11 degree range.
        return PetAnim.lerp(TAIL_WAG_LOW_DEG, TAIL_WAG_HIGH_DEG, PetAnim.triangle(phase));
    }

    /** Double ear flick: left then right, the chain finishes once both are done. */
    private void doubleEarFlick(Runnable then) {
        // There is no animator of its own here. Completion is timed from the ear-flick constants
        // declared at the bottom of the class.
        int g = behaviorGeneration;
        flickEar(rig.earLeftView(), 0L);
        flickEar(rig.earRightView(), EAR_FLICK_STAGGER_MS);
        // The right ear starts at 140 ms and ends at 590 ms. Finishing at 450 + 140 + 60 = 650 ms
        // leaves a 60 ms gap after it.
        handler.postDelayed(() -> {
            if (chainStale(g)) return;
            finish(then);
        }, EAR_FLICK_MS + EAR_FLICK_STAGGER_MS + 60L);
    }

    /**
     * Posts the flick even with zero delay, so it always starts on a later main-loop turn. It has
     * no generation check.
     */
    public void flickEar(View ear, long delayMs) {
        handler.postDelayed(() -> {
            // Keyframes 0, 17, −17, 8.5, 0 are spread evenly over 450 ms, a flick with a smaller
            // rebound.
            ValueAnimator a = ValueAnimator.ofFloat(0f, EAR_FLICK_DEG, -EAR_FLICK_DEG, EAR_FLICK_DEG / 2f, 0f);
            a.setDuration(EAR_FLICK_MS);
            a.setInterpolator(new LinearInterpolator());
            a.addUpdateListener(anim -> ear.setRotation((float) anim.getAnimatedValue()));
            rig.runHeld(a, () -> ear.setRotation(0f));
            a.start();
        }, delayMs);
    }

    /** Nuzzle the plant: head nuzzles in while the body bobs. */
    public void nuzzlePlant() {
        // This is a one-shot motion with no continuation and no generation token. Nothing waits
        // for it to end.
        float u = rig.catUnit();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(800L);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            float n = PetAnim.triangle(t);
            rig.headLayer().setRotation(PetAnim.lerp(4f, 7f, n));
            rig.headLayer().setTranslationX(3f * u * n);
            rig.headLayer().setTranslationY(7f * u * n);
            // The sign flips at the half, so the bob rises 2 units near t = 0.25 and dips 2 units
            // near t = 0.75.
            rig.bobLayer().setTranslationY((t < 0.5f ? 1f : -1f) * 2f * u
                    * (float) Math.abs(Math.sin(t * Math.PI * 2)));
        });
        rig.runHeld(a, () -> {
            rig.headLayer().setRotation(0f);
            rig.headLayer().setTranslationX(0f);
            rig.headLayer().setTranslationY(0f);
            rig.bobLayer().setTranslationY(0f);
        });
        a.start();
    }

    /** Squash, then relax. */
    public void bounce() {
        // Squashes to 94% over 90 ms, then the end action starts a second animator that restores
        // full scale over 140 ms.
        rig.bobLayer().animate()
                .scaleX(0.94f).scaleY(0.94f).setDuration(90L)
                .withEndAction(() -> rig.bobLayer().animate()
                        .scaleX(1f).scaleY(1f).setDuration(140L).start())
                .start();
    }

    // ── perch: window-sill sit ───────────────────────────────────────

    /** Window-sill sit: taller, settled posture + gaze out + one ear flick, then hold. */
    public void poseWindow(Runnable then) {
        // These settle values are left in place when the animation ends. releasePerch resets them
        // when the cat leaves the perch.
        ValueAnimator settle = ValueAnimator.ofFloat(0f, 1f);
        settle.setDuration(POSE_MS);
        settle.setInterpolator(PetAnim.EASE_DECEL);
        settle.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            rig.poseLayer().setScaleX(PetAnim.lerp(1f, 0.97f, t));
            rig.poseLayer().setScaleY(PetAnim.lerp(1f, 1.04f, t));
        });
        rig.runHeld(settle, null);
        settle.start();
        // Shifts the gaze off-centre for the window view. releasePerch recentres it.
        rig.setGaze(2.2f, -1.4f);
        // Nested delay: this post fires at 520 ms and then posts the flick again with zero delay.
        handler.postDelayed(() -> flickEar(rig.earLeftView(), 0L), PERCH_EAR_L_MS);
        rig.setTailSweepMounted(true);
        // The continuation is posted after POSE_MS rather than on animator end, so it runs even if
        // the settle is held or cancelled.
        handler.postDelayed(then, POSE_MS);
    }

    /** Sofa sit: haunches set + settled posture + both ears + tail sweep, then hold. */
    public void poseSofa(Runnable then) {
        float u = rig.catUnit();
        ValueAnimator sit = ValueAnimator.ofFloat(0f, 1f);
        sit.setDuration(POSE_MS);
        sit.setInterpolator(PetAnim.EASE_DECEL);
        sit.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // The sit widens the pose to 1.15, flattens it to 0.78 and lowers it by 18 cat units,
            // a much deeper change than the window pose.
            rig.poseLayer().setScaleX(PetAnim.lerp(1f, 1.15f, t));
            rig.poseLayer().setScaleY(PetAnim.lerp(1f, 0.78f, t));
            rig.poseLayer().setTranslationY(PetAnim.lerp(0f, 18f * u, t));
        });
        rig.runHeld(sit, () -> { });
        sit.start();
        // Lids close over 300 ms. releasePerch reopens them instantly.
        rig.setLidsVisible(true, 300L);
        handler.postDelayed(() -> flickEar(rig.earLeftView(), 0L), PERCH_EAR_L_MS);
        handler.postDelayed(() -> flickEar(rig.earRightView(), 0L), PERCH_EAR_R_MS);
        rig.setTailSweepMounted(true);
        handler.postDelayed(then, POSE_MS);
    }

    // ── helpers ───────────────────────────────────────────────────

    private void resetPose() {
        // Resets only poseLayer. The head, paws and tail are restored separately by each caller.
        rig.poseLayer().setScaleX(1f);
        rig.poseLayer().setScaleY(1f);
        rig.poseLayer().setRotation(0f);
        rig.poseLayer().setTranslationX(0f);
        rig.poseLayer().setTranslationY(0f);
    }

    private boolean chainStale(int g) {
        // True once cancelChain has run since the chain captured g.
        return g != behaviorGeneration;
    }

    private void finish(Runnable then) {
        // Guards are cleared before the continuation runs, so a chain started from the
        // continuation sees a cleared rig.
        rig.clearGuards();
        if (then != null) {
            then.run();
        }
    }

    /**
     * Moves the head from neutral to the given rotation and to translationY scaled by catUnit. The
     * continuation is passed to runHeld as the end action.
     */
    private void animateHeadTo(float rotation, float translationY, long ms, Runnable then) {
        float u = rig.catUnit();
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(ms);
        a.setInterpolator(PetAnim.EASE_STANDARD);
        a.addUpdateListener(anim -> {
            float e = PetAnim.easeStandard((float) anim.getAnimatedValue());
            rig.headLayer().setRotation(PetAnim.lerp(0f, rotation, e));
            rig.headLayer().setTranslationY(translationY * u * e);
        });
        rig.runHeld(a, then);
        a.start();
    }

    private void pulseMouth(long openMs, int pulses, long delayMs) {
        for (int i = 0; i < pulses; i++) {
            // Pulse i opens at delayMs + 2·i·openMs and closes openMs later. Open and closed spans
            // are equal.
            long open = delayMs + i * openMs * 2L;
            handler.postDelayed(() -> rig.setMouthOpen(true), open);
            handler.postDelayed(() -> rig.setMouthOpen(false), open + openMs);
        }
    }

    private void headWakeShake(Runnable then) {
        ValueAnimator shake = ValueAnimator.ofFloat(0f, 1f);
        shake.setDuration(DOZE_WAKE_MS);
        shake.setInterpolator(new LinearInterpolator());
        shake.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // The swing makes 1.5 sine cycles and decays linearly to zero, while the droop from 9
            // degrees and 5 units lerps back to neutral.
            float swing = (float) Math.sin(t * Math.PI * 3.0) * 4f * (1f - t);
            rig.headLayer().setRotation(PetAnim.lerp(9f, 0f, t) + swing);
            rig.headLayer().setTranslationY(PetAnim.lerp(5f, 0f, t) * rig.catUnit());
        });
        rig.runHeld(shake, then);
        shake.start();
    }

    /** Leaves a perch: neutral pose, centred gaze, lids open, tail sweep removed. */
    public void releasePerch() {
        // Undoes both perch poses: pose scale and offset, gaze, lids, and the mounted tail sweep.
        resetPose();
        rig.setGaze(0f, 0f);
        rig.setLidsVisible(false, 0L);
        rig.setTailSweepMounted(false);
    }

    /** Curl-up nap: squash + head tipped down + lids closed + tail faded out. */
    public void curlSleep(Runnable then) {
        float u = rig.catUnit();
        // Starts the lid close and tail fade at once, so both run alongside the curl animation.
        rig.setLidsVisible(true, LID_CLOSE_MS);
        fadeTail(0f);
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(CURL_MS);
        a.setInterpolator(PetAnim.EASE_DECEL);
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            rig.poseLayer().setScaleX(PetAnim.lerp(1f, 0.94f, t));
            rig.poseLayer().setScaleY(PetAnim.lerp(1f, 0.90f, t));
            rig.poseLayer().setRotation(PetAnim.lerp(0f, -4f, t));
            rig.poseLayer().setTranslationY(PetAnim.lerp(0f, 9f * u, t));
            rig.headLayer().setRotation(PetAnim.lerp(0f, 9f, t));
            rig.headLayer().setTranslationY(PetAnim.lerp(0f, 5f * u, t));
        });
        // The end action is empty and the pose is left curled. uncurl or releasePerch restores it.
        rig.runHeld(a, () -> { });
        a.start();
        // The continuation is timer-driven at CURL_MS, matching the animator length but not tied
        // to its end.
        handler.postDelayed(then, CURL_MS);
    }

    /** Wake from the curl: neutral pose, lids open, tail fades back in. */
    public void uncurl(Runnable then) {
        // Snaps the pose and head back at once, while the lids (240 ms) and tail (400 ms) are
        // still fading in.
        resetPose();
        rig.headLayer().setRotation(0f);
        rig.headLayer().setTranslationY(0f);
        rig.setLidsVisible(false, 240L);
        fadeTail(1f);
        // The continuation runs synchronously, before the lid and tail fades finish. It may be
        // null.
        if (then != null) {
            then.run();
        }
    }

    private void fadeTail(float alpha) {
        // Only the first tail segment fades, and the same alpha is restored when uncurling.
        rig.tailSegment1().animate().alpha(alpha).setDuration(TAIL_FADE_MS).start();
    }

    // ── ear flick ────────────────────────────────────────────────

    private static final long EAR_FLICK_MS = 450L;
    /**
     * Right-ear delay in doubleEarFlick. It also feeds the chain's finish timer, so changing it
     * shifts when the chain completes.
     */
    private static final long EAR_FLICK_STAGGER_MS = 140L;
    private static final float EAR_FLICK_DEG = 17f;

}
