/*
 * Wires the pet home screen's views to a behavior engine and then acts as the stage that the
 * engine drives. attach() looks up the scene views, installs the cat rig in the pet anchor, and
 * builds the move, locomotion and dim helpers on that shared rig, plus the engine. It then picks
 * one of three entrance paths. The engine calls back through the PetBehaviorStage methods to move
 * the anchor, pose the cat, animate scene objects, and toggle dim and sleep effects. Most object
 * animations have an instant or skipped path when reduced motion is on. Positions come from a
 * 390x844 design canvas mapped onto the root view; attach() must run before any other call, and
 * destroy() drops every pending handler post.
 */
package com.mivivel.voice.business.pet.behavior;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mivivel.voice.R;
import com.mivivel.voice.business.pet.PetDebugHooks;
import com.mivivel.voice.business.pet.PetHomeActivity;
import com.mivivel.voice.business.pet.ui.PetAnim;
import com.mivivel.voice.business.pet.ui.PetCatMoves;
import com.mivivel.voice.business.pet.ui.PetCatRig;
import com.mivivel.voice.business.pet.ui.PetFxBubbleView;
import com.mivivel.voice.business.pet.ui.PetLocomotion;
import com.mivivel.voice.business.pet.ui.PetZzzView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public final class PetBehaviorSceneBinder implements PetBehaviorStage {

    private static final long ENTER_DURATION_MS = 400;
    private static final long ENTER_DELAY_HUD_MS = 0;
    /**
     * Entrance start offsets. Each view animates for ENTER_DURATION_MS after its delay, so the
     * record wrap, the last view, finishes at 240 + 400 = 640ms.
     */
    private static final long ENTER_DELAY_STAGE_MS = 90;
    private static final long ENTER_DELAY_FAB_MS = 120;
    private static final long ENTER_DELAY_DOCK_MS = 180;
    private static final long ENTER_DELAY_REC_MS = 240;
    private static final float ENTER_STAGE_SCALE_FROM = 0.55f;
    private static final float YARN_TIP_DEG = -84f;
    private static final long OBJECT_MOVE_MS = 600;
    private static final long CUSHION_SQUASH_MS = 450;
    private static final long RUG_RIPPLE_MS = 700;
    private static final long DEBUG_PLAY_DELAY_MS = 1200;
    /**
     * The idle sway of the hanging plant runs a triangle wave between HANG_AMBIENT_LOW_DEG and
     * HANG_AMBIENT_HIGH_DEG once per cycle, so it covers 3 degrees of swing.
     */
    private static final long HANG_AMBIENT_CYCLE_MS = 3200;
    private static final float HANG_AMBIENT_LOW_DEG = -1.4f;
    private static final float HANG_AMBIENT_HIGH_DEG = 1.6f;
    private static final float HANG_SWAY_FIRST_DEG = 6.5f;
    private static final float HANG_SWAY_SECOND_DEG = -4f;
    private static final float TOY_BALL_RADIUS = 13f; // 球直径 26 之半
    private static final float TOY_ROLL_DEG_PER_UNIT = 57.3f; // 弧度→角度
    private static final long TOY_ROLL_MS = 700;

    private final PetHomeActivity activity;
    /**
     * Neither supplier is read here; both are passed straight to the engine.
     */
    private final BooleanSupplier voiceRecordingOrPlaying;
    private final BooleanSupplier voiceBusyAny;
    /**
     * The handler runs on the main looper, so posted work touches views on the UI thread.
     * destroy() clears the delayed engine start, the debug play and any leaf wave that has not
     * started yet.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FrameLayout root;
    private FrameLayout petAnchor;
    private ImageView sceneBack, sceneFront;
    private ImageView rugArc, rugRipple;
    private ImageView toyBall, yarnBall, hangPlant, cushions;
    private ImageView leafA, leafB;
    private PetZzzView zzzView;
    private PetFxBubbleView bubbleView;
    /**
     * Filled inside a post after layout, so it stays empty until the root has a size, and stays
     * empty for good if the width is still 0 then.
     */
    private final Map<String, View> hotspots = new HashMap<>();

    private PetCatRig rig;
    private PetCatMoves moves;
    private PetLocomotion locomotion;
    private PetBehaviorEngine engine;
    private PetSceneDimController dimController;
    /**
     * Null when motion was reduced or frozen when the cat was set up, and also after resume()
     * switches to reduced motion. Every use checks for null.
     */
    private ValueAnimator hangAmbient;
    /**
     * toySpot starts at spot 0. toyRotation keeps summing across rolls, so the ball's spin carries
     * on from roll to roll instead of resetting.
     */
    private int toySpot;
    private float toyRotation;
    private boolean reduced;
    private boolean frozen;
    /**
     * Read by the hang-sway end listener so that a sway ending while the screen is paused does not
     * restart the ambient animator.
     */
    private boolean paused;

    public PetBehaviorSceneBinder(PetHomeActivity activity,
                                   BooleanSupplier voiceRecordingOrPlaying,
                                   BooleanSupplier voiceBusyAny) {
        this.activity = activity;
        this.voiceRecordingOrPlaying = voiceRecordingOrPlaying;
        this.voiceBusyAny = voiceBusyAny;
    }

    /**
     * Order matters here. The views must be found before the rig is installed. The engine must
     * exist before consumeDebugHooks and the hotspot click listeners can refer to it. The reduced
     * and frozen flags must be set before startHangAmbient checks them.
     */
    public void attach() {
        root = activity.findViewById(R.id.root_layout);
        petAnchor = activity.findViewById(R.id.pet_anchor);
        sceneBack = activity.findViewById(R.id.pet_scene_back);
        sceneFront = activity.findViewById(R.id.pet_scene_front);
        rugArc = activity.findViewById(R.id.pet_obj_rug_arc);
        zzzView = activity.findViewById(R.id.pet_zzz);
        bubbleView = activity.findViewById(R.id.pet_fx_bubble);
        toyBall = activity.findViewById(R.id.pet_obj_toyball);
        yarnBall = activity.findViewById(R.id.pet_obj_yarn);
        hangPlant = activity.findViewById(R.id.pet_obj_hang);
        cushions = activity.findViewById(R.id.pet_obj_cushions);
        rugRipple = activity.findViewById(R.id.pet_fx_rug_ripple);
        leafA = activity.findViewById(R.id.pet_obj_leaf_a);
        leafB = activity.findViewById(R.id.pet_obj_leaf_b);

        rig = PetCatRig.install(petAnchor);
        moves = new PetCatMoves(rig);
        locomotion = new PetLocomotion(rig);
        engine = new PetBehaviorEngine(this, voiceRecordingOrPlaying, voiceBusyAny);
        dimController = new PetSceneDimController(rig, sceneBack, sceneFront, rugArc);

        // Both setup calls post to root, so they run in this order after the first layout, when
        // getLeft/getTop and the root size are valid.
        setupObjectPivots();
        setupHotspots();
        consumeDebugHooks();

        frozen = PetDebugHooks.isBehaviorFreeze(activity.getIntent());
        reduced = queryReducedMotion();
        engine.setReducedMotion(reduced);

        startHangAmbient();
        // Loops start on every path. The reduced path then freezes the rig right away, and
        // playEntrance calls startLoops again.
        rig.startLoops();

        // When frozen, views snap to their final state and the engine is frozen without being
        // started. Reduced motion snaps views and starts the engine at once. Otherwise the
        // staggered entrance plays and the engine start is delayed.
        if (frozen) {
            entranceDirectFinal();
            engine.setFrozen(true);
        } else if (reduced) {
            rig.freeze();
            entranceDirectFinal();
            engine.start();
        } else {
            playEntrance();
        }
    }

    public void destroy() {
        // Pending posts are removed first, so a delayed engine::start or playOnce cannot fire on
        // an engine that has already been destroyed.
        handler.removeCallbacksAndMessages(null);
        engine.destroy();
        if (hangAmbient != null) {
            hangAmbient.cancel();
        }
        rig.release();
    }

    public void onRestEntered() {
        engine.enterResting(reduced);
    }

    public void onRestWoke() {
        engine.wakeFromRest(reduced);
    }

    public void pause() {
        paused = true;
        engine.pause();
        if (hangAmbient != null) {
            hangAmbient.pause();
        }
    }

    /**
     * System animation scales may have changed while the screen was in the background, so they are
     * read again. Rig loops and the ambient animator are rebuilt only if the setting flipped.
     */
    public void resume() {
        paused = false;
        boolean nowReduced = queryReducedMotion();
        if (nowReduced != reduced) {
            reduced = nowReduced;
            engine.setReducedMotion(reduced);
            if (reduced) {
                rig.freeze();
                if (hangAmbient != null) {
                    hangAmbient.cancel();
                    hangAmbient = null;
                }
            } else if (!frozen) {
                rig.startLoops();
                if (hangAmbient == null) {
                    startHangAmbient();
                }
            }
        }
        engine.resume();
        // Resumes the animator that pause() paused, when it still exists.
        if (hangAmbient != null && hangAmbient.isPaused()) {
            hangAmbient.resume();
        }
    }

    public boolean onPetTapped() {
        return engine.onPetTapped(reduced);
    }

    // ── 进场编舞 ──

    private void playEntrance() {
        View hud = activity.findViewById(R.id.pet_hud);
        View fabRow = activity.findViewById(R.id.pet_fab_row);
        View dock = activity.findViewById(R.id.pet_entry_dock);
        View recWrap = activity.findViewById(R.id.pet_rec_wrap);
        View stage = rig.bobLayer();
        // HUD 上滑+淡入, 舞台 scale 0.55→1 +90ms, FAB 上滑 +120ms, dock 侧边 +180ms, rec 上滑 +240ms
        enterUp(hud, ENTER_DELAY_HUD_MS, -14f, 0f);
        enterScale(stage, ENTER_DELAY_STAGE_MS);
        enterUp(fabRow, ENTER_DELAY_FAB_MS, 20f, 0f);
        enterLeft(dock, ENTER_DELAY_DOCK_MS);
        enterUp(recWrap, ENTER_DELAY_REC_MS, 20f, 0f);
        rig.startLoops();
        // Delay is 180 + 400 + 60 = 640ms. That matches the moment the record wrap's animation
        // ends (240 + 400), so behaviors begin once every entrance view has settled.
        handler.postDelayed(engine::start, ENTER_DELAY_DOCK_MS + ENTER_DURATION_MS + 60);
    }

    /**
     * Offsets are given in dp and converted with the display density. For the HUD at density 3,
     * -14dp becomes -42px, so it starts 42px above its resting place and moves down to 0 while
     * fading in.
     */
    private void enterUp(View v, long delay, float fromDp, float toDp) {
        float density = activity.getResources().getDisplayMetrics().density;
        v.setAlpha(0f);
        v.setTranslationY(fromDp * density);
        v.animate().alpha(1f).translationY(toDp * density)
                .setStartDelay(delay).setDuration(ENTER_DURATION_MS)
                .setInterpolator(PetAnim.EASE_DECEL).start();
    }

    /**
     * Starts 16dp left of its resting position and fully transparent.
     */
    private void enterLeft(View v, long delay) {
        float density = activity.getResources().getDisplayMetrics().density;
        v.setAlpha(0f);
        v.setTranslationX(-16f * density);
        v.animate().alpha(1f).translationX(0f)
                .setStartDelay(delay).setDuration(ENTER_DURATION_MS)
                .setInterpolator(PetAnim.EASE_DECEL).start();
    }

    /**
     * Scales from 0.55 up to 1 on both axes while fading in, so the stage grows into place.
     */
    private void enterScale(View v, long delay) {
        v.setAlpha(0f);
        v.setScaleX(ENTER_STAGE_SCALE_FROM);
        v.setScaleY(ENTER_STAGE_SCALE_FROM);
        v.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setStartDelay(delay).setDuration(ENTER_DURATION_MS)
                .setInterpolator(PetAnim.EASE_DECEL).start();
    }

    /**
     * Gives the same five views the values the animated entrance would end on, so that on the
     * frozen and reduced paths nothing stays transparent, offset or shrunk.
     */
    private void entranceDirectFinal() {
        directFinal(activity.findViewById(R.id.pet_hud));
        directFinal(rig.bobLayer());
        directFinal(activity.findViewById(R.id.pet_fab_row));
        directFinal(activity.findViewById(R.id.pet_entry_dock));
        directFinal(activity.findViewById(R.id.pet_rec_wrap));
    }

    /**
     * Resets all five properties, including those a given entrance animation does not touch.
     */
    private static void directFinal(View v) {
        v.setAlpha(1f);
        v.setTranslationX(0f);
        v.setTranslationY(0f);
        v.setScaleX(1f);
        v.setScaleY(1f);
    }

    // ── 装配 ──

    private void setupHotspots() {
        root.post(() -> {
            // If layout has still not given the root a width, no hotspots are added and nothing
            // retries.
            if (root.getWidth() <= 0) return;
            String[] names = {"sofa", "bed", "window", "plant", "rug", "yarn", "hang", "toy"};
            for (String name : names) {
                addHotspot(name);
            }
        });
    }

    private void addHotspot(String name) {
        // box holds left, top, right and bottom in design units, so width is (right - left) times
        // the scene scale.
        float[] box = PetAnchorTable.hotspotBox(name);
        View hs = new View(activity);
        hs.setClickable(true);
        // reduced is read when the tap happens, not when the hotspot is built, so taps follow the
        // current motion setting.
        hs.setOnClickListener(v -> engine.onHotspotTapped(name, reduced));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Math.round((box[2] - box[0]) * sceneScale()),
                Math.round((box[3] - box[1]) * sceneScale()));
        lp.leftMargin = Math.round(sceneX(box[0]));
        lp.topMargin = Math.round(sceneY(box[1]));
        // The anchor's index is looked up on each call. Every insert pushes petAnchor one slot
        // later, so each hotspot ends up below the cat in draw order.
        int anchorIndex = root.indexOfChild(petAnchor);
        root.addView(hs, anchorIndex, lp); // 加在 petAnchor 之前 = 世界层, 猫在命中区之上
        hotspots.put(name, hs);
    }

    private void setupObjectPivots() {
        // 各物件 pivot = 绑定点 (设计坐标), 布局完成后设置.
        root.post(() -> {
            setScenePivot(yarnBall, 285f, 624f);
            setScenePivot(toyBall, 352f, 700f);
            setScenePivot(hangPlant, 375f, 196f);
            setScenePivot(cushions, 75f, 556f);
            setScenePivot(rugRipple, 195f, 712f);
            setScenePivot(leafA, 340f, 598f);
            setScenePivot(leafB, 342f, 594f);
        });
    }

    /**
     * A pivot is relative to the view's own top-left. The mapped design point is therefore offset
     * by getLeft/getTop, which are only valid after layout.
     */
    private void setScenePivot(View v, float bindingX, float bindingY) {
        v.setPivotX(sceneX(bindingX) - v.getLeft());
        v.setPivotY(sceneY(bindingY) - v.getTop());
    }

    private void consumeDebugHooks() {
        Intent intent = activity.getIntent();
        if (PetDebugHooks.isBehaviorEvidence(intent)) {
            PetBehaviorLog.setEnabled(true);
        }
        String debugAction = PetDebugHooks.behaviorPlayName(intent);
        if (debugAction != null) {
            // The debug behavior runs 1200ms after attach, whichever entrance path ran. It is
            // dropped if destroy() comes first.
            handler.postDelayed(() -> engine.playOnce(debugAction), DEBUG_PLAY_DELAY_MS);
        }
    }

    /**
     * Cover fit: the larger of the two ratios fills the root and crops the other axis. For a
     * 1080x2400 root, 1080/390 ≈ 2.769 and 2400/844 ≈ 2.844, so the scale is 2.844.
     */
    private float sceneScale() {
        return Math.max(root.getWidth() / 390f, root.getHeight() / 844f);
    }

    private float sceneX(float designX) {
        float scale = sceneScale();
        // Centers the scaled canvas. With scale 2.844 on a 1080-wide root, the canvas is about
        // 1109px wide, so the offset is about -14.5px and the excess is cropped equally on both
        // sides.
        return designX * scale + (root.getWidth() - 390f * scale) / 2f;
    }

    private float sceneY(float designY) {
        float scale = sceneScale();
        // When the height ratio gives the scale, this offset is 0 and the canvas fills the height
        // exactly.
        return designY * scale + (root.getHeight() - 844f * scale) / 2f;
    }

    // ── 猫层动作 ──

    @Override
    public void walk(String spot, int slot, boolean reducedMotion, Runnable onArrive) {
        // Start and target are anchor translations in pixels. The locomotion helper also gets the
        // design distance from home, taken from the anchor table.
        float[] current = anchorTranslation();
        float[] target = anchorTranslationOf(spot, slot);
        locomotion.walk(PetAnchorTable.distanceFromHome(spot, slot),
                current[0], current[1], target[0], target[1],
                reducedMotion, spot, onArrive);
    }

    @Override
    public void jump(String spot, int slot, boolean reducedMotion, Runnable onArrive) {
        float[] current = anchorTranslation();
        float[] target = anchorTranslationOf(spot, slot);
        locomotion.jump(PetAnchorTable.distanceFromHome(spot, slot),
                PetAnchorTable.anchorY(spot, slot),
                current[0], current[1], target[0], target[1],
                reducedMotion, spot, onArrive);
    }

    @Override
    public void teleport(String spot, int slot) {
        float[] target = anchorTranslationOf(spot, slot);
        petAnchor.setTranslationX(target[0]);
        petAnchor.setTranslationY(target[1]);
        rig.clearGuards();
    }

    @Override
    public void cancelBehavior() {
        // Stops travel and any chained moves before restarting the tail loop, so that loop does
        // not compete with an unfinished move.
        locomotion.cancelTravel();
        moves.cancelChain();
        rig.clearGuards();
        rig.restartTailLoop();
        // 安全: rugArc 永不卡隐
        if (rugArc.getAlpha() < 1f) {
            rugArc.animate().alpha(1f).setDuration(200).start();
        }
    }

    @Override
    public void freeze() {
        rig.freeze();
    }

    @Override
    public boolean lidsHeld() {
        return rig.lidsVisible();
    }

    @Override
    public void setLoopsPaused(boolean paused) {
        // The hanging-plant ambient pauses with the rig loops. The parameter shadows the paused
        // field, which this method leaves unchanged.
        rig.setLoopsPaused(paused);
        if (hangAmbient != null) {
            if (paused) {
                hangAmbient.pause();
            } else if (hangAmbient.isPaused()) {
                hangAmbient.resume();
            }
        }
    }

    @Override
    public void uncurlSleep(boolean reducedMotion) {
        moves.uncurl(null);
    }

    /**
     * Cancels first, then releases the perch, then uncurls. This clears any travel or chain before
     * the cat leaves a perch or sleep pose.
     */
    public void wakeForVoice() {
        cancelBehavior();
        releasePerch();
        moves.uncurl(null);
    }

    @Override
    public void poseSofa(boolean reducedMotion, Runnable onFinish) {
        if (reducedMotion) return;
        moves.poseSofa(onFinish);
    }

    @Override
    public void poseWindow(boolean reducedMotion, Runnable onFinish) {
        if (reducedMotion) return;
        moves.poseWindow(onFinish);
    }

    @Override
    public void curlSleep(boolean reducedMotion, Runnable onFinish) {
        // With reduced motion the sleep pose is set instantly and onFinish runs synchronously,
        // before this method returns.
        if (reducedMotion) {
            moves.curlSleepInstant();
            if (onFinish != null) onFinish.run();
            return;
        }
        moves.curlSleep(onFinish);
    }

    @Override
    public void releaseWithStretch(boolean reducedMotion, Runnable onFinish) {
        // With reduced motion the cat drops the perch without stretching, and onFinish runs at
        // once.
        if (reducedMotion) {
            moves.releasePerch();
            if (onFinish != null) onFinish.run();
            return;
        }
        moves.releaseWithStretch(onFinish);
    }

    @Override
    public void releasePerch() {
        moves.releasePerch();
    }

    @Override
    public void earFlickAmbient(boolean ignored) {
        // true flicks the left ear and false flicks the right one.
        moves.flickEar(ignored ? rig.earLeftView() : rig.earRightView(), 0);
    }

    // ── 物件动画 ──

    @Override
    public void tipYarn(boolean tip, boolean reducedMotion) {
        // The yarn turns about the pivot set in setupObjectPivots. Reduced motion snaps it there.
        float target = tip ? YARN_TIP_DEG : 0f;
        if (reducedMotion) {
            yarnBall.setRotation(target);
            return;
        }
        animateRotation(yarnBall, target, OBJECT_MOVE_MS);
    }

    private void animateRotation(View v, float toDeg, long durationMs) {
        // Starts from the view's current rotation, so a call made mid-animation continues from
        // wherever the yarn is.
        ValueAnimator animator = ValueAnimator.ofFloat(v.getRotation(), toDeg);
        animator.setDuration(durationMs);
        animator.setInterpolator(PetAnim.EASE_STANDARD);
        animator.addUpdateListener(a -> v.setRotation((float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    public void rollToy(int spot, boolean reducedMotion) {
        // 旋转量 = 滚动距离 / 半径 (换算为角度), 逐次累加.
        int from = toySpot;
        // Rotation comes from the travel distance over the ball radius, with its sign taken from
        // dx alone. For a 26-unit move to the right: 26 / 13 * 57.3 = 114.6 degrees clockwise.
        // Moving to the same spot adds nothing.
        float dx = PetAnchorTable.toySpotX(spot) - PetAnchorTable.toySpotX(from);
        float dy = PetAnchorTable.toySpotY(spot) - PetAnchorTable.toySpotY(from);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float deltaRotation = (dx >= 0 ? 1f : -1f) * (distance / TOY_BALL_RADIUS * TOY_ROLL_DEG_PER_UNIT);
        toyRotation += deltaRotation;
        float[] target = PetAnchorTable.toyRollTarget(
                toyBall.getTranslationX(), toyBall.getTranslationY(), from, spot, sceneScale());
        // Updated before any animation, so the next roll measures from this spot even if this roll
        // is still playing.
        toySpot = spot;
        if (reducedMotion) {
            toyBall.setTranslationX(target[0]);
            toyBall.setTranslationY(target[1]);
            toyBall.setRotation(toyRotation);
            return;
        }
        animateToyRoll(target[0], target[1]);
    }

    private void animateToyRoll(float toTx, float toTy) {
        float fromTx = toyBall.getTranslationX();
        float fromTy = toyBall.getTranslationY();
        float fromRotation = toyBall.getRotation();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TOY_ROLL_MS);
        animator.setInterpolator(PetAnim.EASE_STANDARD);
        animator.addUpdateListener(a -> {
            float p = (float) a.getAnimatedValue();
            toyBall.setTranslationX(PetAnim.lerp(fromTx, toTx, p));
            toyBall.setTranslationY(PetAnim.lerp(fromTy, toTy, p));
            // toyRotation is read on every frame, so a later roll that changes it also redirects
            // the spin target of a roll still running.
            toyBall.setRotation(PetAnim.lerp(fromRotation, toyRotation, p));
        });
        animator.start();
    }

    @Override
    public void nuzzlePlant(boolean reducedMotion) {
        if (reducedMotion) return;
        moves.nuzzlePlant();
    }

    @Override
    public void cushionSquash(boolean reducedMotion) {
        if (reducedMotion) return;
        playCushionSquash();
    }

    private void playCushionSquash() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CUSHION_SQUASH_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            float p = (float) a.getAnimatedValue();
            // scaleX 1→1.06→0.98→1, scaleY 1→0.9→1.03→1 (0-0.4-0.75-1)
            float sx = p < 0.4f ? PetAnim.lerp(1f, 1.06f, p / 0.4f)
                    : p < 0.75f ? PetAnim.lerp(1.06f, 0.98f, (p - 0.4f) / 0.35f)
                    : PetAnim.lerp(0.98f, 1f, (p - 0.75f) / 0.25f);
            float sy = p < 0.4f ? PetAnim.lerp(1f, 0.9f, p / 0.4f)
                    : p < 0.75f ? PetAnim.lerp(0.9f, 1.03f, (p - 0.4f) / 0.35f)
                    : PetAnim.lerp(1.03f, 1f, (p - 0.75f) / 0.25f);
            cushions.setScaleX(sx);
            cushions.setScaleY(sy);
        });
        animator.start();
    }

    @Override
    public void leafSway(boolean reducedMotion) {
        if (reducedMotion) return;
        playLeafSway();
    }

    private void playLeafSway() {
        playLeafWave(leafA, 0);
        // leafB starts 120ms after leafA, so the two leaves sway out of step.
        playLeafWave(leafB, 120);
    }

    private void playLeafWave(ImageView leaf, long delay) {
        handler.postDelayed(() -> {
            // rotation 0→+7→-5→0 两轮, 1400ms linear, 非循环
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 7f, -5f, 0f, 7f, -5f, 0f);
            animator.setDuration(1400);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> leaf.setRotation((float) a.getAnimatedValue()));
            animator.start();
        }, delay);
    }

    @Override
    public void rugRipple(boolean reducedMotion) {
        if (reducedMotion) return;
        playRugRipple();
    }

    private void playRugRipple() {
        // The ripple is shown only while this animation runs. The end listener hides it again and
        // resets its scale so the next ripple starts from 1.
        rugRipple.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RUG_RIPPLE_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            float triangle = PetAnim.triangle((float) a.getAnimatedValue());
            rugRipple.setScaleX(1f + triangle * 0.05f);
            // Vertical stretch is 0.09 against 0.05 horizontally, so the ripple swells more in
            // height than in width.
            rugRipple.setScaleY(1f + triangle * 0.09f);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rugRipple.setVisibility(View.INVISIBLE);
                rugRipple.setScaleX(1f);
                rugRipple.setScaleY(1f);
            }
        });
        animator.start();
    }

    @Override
    public void swayHang(boolean reducedMotion) {
        if (reducedMotion) return;
        playHangSway();
    }

    private void playHangSway() {
        // Pauses the idle sway so that two animators are not writing hangPlant's rotation at once.
        if (hangAmbient != null) hangAmbient.pause();
        // 1400ms 两轮: rotation 0→+6.5→-4→0
        ValueAnimator animator = ValueAnimator.ofFloat(0f, HANG_SWAY_FIRST_DEG, HANG_SWAY_SECOND_DEG,
                0f, HANG_SWAY_FIRST_DEG, HANG_SWAY_SECOND_DEG, 0f);
        animator.setDuration(1400);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> hangPlant.setRotation((float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hangPlant.setRotation(0f);
                // Snaps the plant to 0, then hands it back to the idle sway unless the screen has
                // been paused meanwhile.
                if (hangAmbient != null && hangAmbient.isPaused() && !paused) {
                    hangAmbient.resume();
                }
            }
        });
        animator.start();
    }

    @Override
    public void stretch(boolean reducedMotion, Runnable onFinish) {
        // With reduced motion there is no stretch at all; only the callback runs.
        if (reducedMotion) {
            if (onFinish != null) onFinish.run();
            return;
        }
        moves.stretch(onFinish);
    }

    @Override
    public void bounce() {
        moves.bounce();
    }

    @Override
    public void blink() {
        rig.blink();
    }

    @Override
    public void playBehavior(String name, boolean reducedMotion, Runnable onComplete) {
        // Only a full-motion roll fades the rug arc out, and the completion callback brings it
        // back.
        boolean rollMode = "roll".equals(name) && !reducedMotion;
        if (rollMode) {
            rugArc.animate().alpha(0f).setDuration(200).start();
        }
        moves.play(name, reducedMotion, () -> {
            if (rollMode) {
                // 安全回退: 翻滚完成后恢复, 永不卡隐
                if (rugArc.getAlpha() < 1f) {
                    rugArc.animate().alpha(1f).setDuration(200).start();
                }
            }
            // onComplete is called directly, so callers must pass a non-null callback.
            onComplete.run();
        });
    }

    @Override
    public void showBubble(String bubbleName) {
        // 彩蛋气泡: 仅 stretch / roll
        if ("stretch".equals(bubbleName)) {
            bubbleView.show(activity.getString(R.string.pet_behavior_bubble_stretch), 3);
        } else if ("roll".equals(bubbleName)) {
            bubbleView.show(activity.getString(R.string.pet_behavior_bubble_roll), 4);
        }
    }

    @Override
    public void setDim(boolean dim, boolean anim) {
        dimController.applyDim(dim, anim);
    }

    @Override
    public void setZzz(boolean on, boolean anim) {
        zzzView.setFloating(on, anim);
    }

    // ── 吊篮环境摆动 ──

    private void startHangAmbient() {
        // Only created when motion is neither reduced nor frozen. The animator repeats forever,
        // rerunning 0→1 each 3200ms cycle.
        if (reduced || frozen) return;
        hangAmbient = ValueAnimator.ofFloat(0f, 1f);
        hangAmbient.setDuration(HANG_AMBIENT_CYCLE_MS);
        hangAmbient.setRepeatCount(ValueAnimator.INFINITE);
        hangAmbient.setInterpolator(new LinearInterpolator());
        hangAmbient.addUpdateListener(a -> {
            float triangle = PetAnim.triangle((float) a.getAnimatedValue());
            hangPlant.setRotation(PetAnim.lerp(HANG_AMBIENT_LOW_DEG, HANG_AMBIENT_HIGH_DEG, triangle));
        });
        hangAmbient.start();
    }

    // ── 坐标 ──

    private float[] anchorTranslation() {
        return new float[] {petAnchor.getTranslationX(), petAnchor.getTranslationY()};
    }

    /**
     * The anchor's resting spot is design point (195, 712), the horizontal center of the 390-wide
     * canvas. For an anchorX of 285 at scale 2.844, this gives (285 - 195) * 2.844 ≈ 256px to the
     * right.
     */
    private float[] anchorTranslationOf(String spot, int slot) {
        // translation(设计px) = (bindingX - 195, bindingY - 712) x 场景密度
        float scale = sceneScale();
        return new float[] {
                (PetAnchorTable.anchorX(spot, slot) - 195f) * scale,
                (PetAnchorTable.anchorY(spot, slot) - 712f) * scale,
        };
    }

    // ── 系统动效设置 ──

    private boolean queryReducedMotion() {
        // Each scale defaults to 1 when the setting is absent. The policy then decides from the
        // three values together.
        float duration = Settings.Global.getFloat(activity.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
        float transition = Settings.Global.getFloat(activity.getContentResolver(),
                Settings.Global.TRANSITION_ANIMATION_SCALE, 1f);
        float window = Settings.Global.getFloat(activity.getContentResolver(),
                Settings.Global.WINDOW_ANIMATION_SCALE, 1f);
        return PetReducedMotionPolicy.isReduced(duration, transition, window);
    }
}
