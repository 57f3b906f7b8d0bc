/*
 * Builds a cat figure inside a host FrameLayout out of plain colored Views, nested as the layers
 * anchor, bob, pose, body and head, and places every part from 192-unit design coordinates scaled
 * by catUnit(), laying them out again whenever the anchor changes size. Idle life comes from two
 * ValueAnimators (tail sway and torso breathing) plus a blink Runnable that reposts itself on a
 * main-thread Handler. Motion code reaches the layers through the getters, registers its animators
 * with runHeld and later forgets them with clearGuards. The expected order is install, then
 * startLoops; freeze stops the idle loops, and release additionally cancels held animators and
 * every queued callback.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 猫的分层骨架：anchor ⊃ bob ⊃ pose ⊃ (尾巴三节 + 身体层[躯干+两爪] + 头层[头+耳+眼+眼睑+嘴])。
 * 每个部件是一块纯色形状；动作（{@link PetCatMoves} / {@link PetLocomotion}）直接驱动各层的变换，
 * 本类负责待机循环（呼吸 / 摆尾 / 眨眼）、眼睑与嘴的状态，以及动作动画的持有（guard）。
 * 坐标以 192×192 的猫设计框为单位，{@link #catUnit()} 换算为 px。
 */
public final class PetCatRig {

    /** 猫设计框边长（设计单位），与宿主锚点的设计尺寸一致。 */
    private static final float CAT_BOX = 192f;
    /**
     * The tail sways ±6° over a 1600 ms cycle, with each segment lagging the one before it.
     */
    private static final long TAIL_LOOP_MS = 1600L;
    private static final float TAIL_LOOP_DEG = 6f;
    private static final long BREATH_MS = 1400L;
    /**
     * With REVERSE repeat the torso's scaleY goes 1 → 1.03 in 1400 ms and back in another 1400 ms,
     * so one full breath takes 2800 ms.
     */
    private static final float BREATH_SCALE = 1.03f;
    /**
     * Every 4000 ms the lids go opaque for 120 ms.
     */
    private static final long BLINK_INTERVAL_MS = 4000L;
    private static final long BLINK_MS = 120L;

    private final FrameLayout anchor;
    /**
     * bob and pose are full-size layers nested in the anchor; body and head are siblings under
     * pose, so turning the head does not move the torso, while a transform on bob or pose moves
     * the whole cat.
     */
    private final FrameLayout bob;
    private final FrameLayout pose;
    private final FrameLayout body;
    private final FrameLayout head;
    private final View torso, pawLeft, pawRight;
    private final View tail1, tail2, tail3, tailSweep;
    private final View headShape, earLeft, earRight, eyeLeft, eyeRight, lidLeft, lidRight, mouth;
    /**
     * Every part except the eye-colored and mouth-colored ones, so paws, ears, tail and lids are
     * included; setBodyDimFilter walks this list.
     */
    private final List<View> furParts = new ArrayList<>();

    /**
     * Carries blinkTick and the posted lid reopen; release clears both with
     * removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 动作动画：结束后保持末值，直到 clearGuards 释放。 */
    private final List<Animator> held = new ArrayList<>();
    /**
     * Null whenever the tail loop is stopped; stopTailLoop and restartTailLoop rely on this.
     */
    @Nullable
    private ValueAnimator tailLoop;
    @Nullable
    private ValueAnimator breathLoop;
    /**
     * Makes startLoops idempotent and ends the blinkTick repost chain once freeze clears it.
     */
    private boolean loopsRunning;
    private boolean loopsPaused;
    /**
     * True while setLidsVisible holds the lids shut, so blink and its pending reopen leave them
     * alone.
     */
    private boolean lidsShown;

    /**
     * Reposts itself every 4000 ms for as long as loopsRunning holds; while the loops are paused
     * it skips the blink but keeps ticking, so resuming needs no new post.
     */
    private final Runnable blinkTick = new Runnable() {
        @Override
        public void run() {
            if (!loopsRunning) return;
            if (!loopsPaused) blink();
            handler.postDelayed(this, BLINK_INTERVAL_MS);
        }
    };

    /**
     * The order of the addView calls is the drawing order: tail parts go into pose before the body
     * and head layers, so they sit behind the body, and the body sits behind the head.
     */
    private PetCatRig(FrameLayout anchor) {
        this.anchor = anchor;
        bob = layer(anchor);
        pose = layer(bob);
        tail1 = part(pose, R.color.pet_cat_fur, false);
        tail2 = part(pose, R.color.pet_cat_fur, false);
        tail3 = part(pose, R.color.pet_cat_fur_dark, false);
        tailSweep = part(pose, R.color.pet_cat_fur_dark, true);
        // The ground-sweeping tail piece stays hidden until setTailSweepMounted(true).
        tailSweep.setVisibility(View.GONE);
        body = layer(pose);
        torso = part(body, R.color.pet_cat_fur, true);
        pawLeft = part(body, R.color.pet_cat_paw, true);
        pawRight = part(body, R.color.pet_cat_paw, true);
        head = layer(pose);
        // The ears are added before headShape so the head covers their lower half; the eyes, lids
        // and mouth come after it and draw on top, with each lid above its eye.
        earLeft = part(head, R.color.pet_cat_fur_dark, false);
        earRight = part(head, R.color.pet_cat_fur_dark, false);
        headShape = part(head, R.color.pet_cat_fur, true);
        eyeLeft = part(head, R.color.pet_cat_eye, true);
        eyeRight = part(head, R.color.pet_cat_eye, true);
        lidLeft = part(head, R.color.pet_cat_lid, true);
        lidRight = part(head, R.color.pet_cat_lid, true);
        mouth = part(head, R.color.pet_cat_mouth, true);
        // The lids start transparent rather than GONE, so blinking only has to flip alpha.
        lidLeft.setAlpha(0f);
        lidRight.setAlpha(0f);
        mouth.setVisibility(View.GONE);
        // Only a change in width or height triggers a relayout; moving the anchor does not. The
        // relayout is posted so the new LayoutParams are applied after the current layout pass
        // instead of inside it.
        anchor.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) v.post(this::layoutParts);
        });
        // The first placement may run before measurement, in which case catUnit falls back to the
        // layout-params width or to screen density.
        layoutParts();
    }

    /** 在锚点内搭好猫骨架。 */
    public static PetCatRig install(FrameLayout anchor) {
        return new PetCatRig(anchor);
    }

    /**
     * Clipping is turned off on both the new layer and its parent so rotated or scaled parts can
     * extend past layer bounds without being cut.
     */
    private FrameLayout layer(FrameLayout parent) {
        FrameLayout layer = new FrameLayout(parent.getContext());
        layer.setClipChildren(false);
        parent.setClipChildren(false);
        parent.addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /**
     * Each part gets its own GradientDrawable, so a color filter affects only that part; the 0×0
     * size lasts only until layoutParts sizes it.
     */
    private View part(FrameLayout parent, int colorRes, boolean oval) {
        View v = new View(parent.getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(oval ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        shape.setColor(parent.getContext().getColor(colorRes));
        v.setBackground(shape);
        parent.addView(v, new FrameLayout.LayoutParams(0, 0));
        if (colorRes != R.color.pet_cat_eye && colorRes != R.color.pet_cat_mouth) furParts.add(v);
        return v;
    }

    /** 按当前锚点尺寸摆放各部件（设计单位 × catUnit）。 */
    private void layoutParts() {
        float u = catUnit();
        place(tail1, 136, 150, 26, 12, 0, 6);
        place(tail2, 158, 138, 22, 10, 0, 5);
        place(tail3, 176, 124, 14, 10, 0, 5);
        place(tailSweep, 128, 164, 56, 16, 28, 8);
        place(torso, 46, 100, 100, 82, 50, 82);
        place(pawLeft, 62, 168, 26, 18, 13, 9);
        place(pawRight, 104, 168, 26, 18, 13, 9);
        place(earLeft, 58, 24, 22, 30, 11, 30);
        place(earRight, 112, 24, 22, 30, 11, 30);
        place(headShape, 50, 40, 92, 78, 46, 78);
        place(eyeLeft, 72, 66, 14, 14, 7, 7);
        place(eyeRight, 106, 66, 14, 14, 7, 7);
        place(lidLeft, 70, 64, 18, 18, 9, 9);
        place(lidRight, 104, 64, 18, 18, 9, 9);
        place(mouth, 88, 94, 16, 10, 8, 5);
        // bob, pose and body pivot at design (96, 192), the bottom center of the box, so scaling
        // and tilting keep the cat on the ground.
        for (View layer : new View[]{bob, pose, body}) {
            layer.setPivotX(96f * u);
            layer.setPivotY(CAT_BOX * u);
        }
        // The head pivots at y 112, near the lower edge of headShape (which spans 40–118), so a
        // head tilt swings around the neck.
        head.setPivotX(96f * u);
        head.setPivotY(112f * u);
    }

    /**
     * Width and height are rounded and clamped to at least 1 px, so a tiny anchor never gives a
     * zero-size view; pivots are left unrounded and relative to the part itself.
     */
    private void place(View v, float x, float y, float w, float h, float pivotX, float pivotY) {
        float u = catUnit();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        lp.width = Math.max(1, Math.round(w * u));
        lp.height = Math.max(1, Math.round(h * u));
        lp.leftMargin = Math.round(x * u);
        lp.topMargin = Math.round(y * u);
        v.setLayoutParams(lp);
        v.setPivotX(pivotX * u);
        v.setPivotY(pivotY * u);
    }

    // ── layers ──

    public View anchorLayer() {
        return anchor;
    }

    public View bobLayer() {
        return bob;
    }

    public View poseLayer() {
        return pose;
    }

    public View bodyLayer() {
        return body;
    }

    public View headLayer() {
        return head;
    }

    public View pawLeftView() {
        return pawLeft;
    }

    public View pawRightView() {
        return pawRight;
    }

    public View earLeftView() {
        return earLeft;
    }

    public View earRightView() {
        return earRight;
    }

    public View tailSegment1() {
        return tail1;
    }

    public View tailSegment2() {
        return tail2;
    }

    public View tailSegment3() {
        return tail3;
    }

    /** 1 个设计单位对应的 px；锚点尚未量测时按屏幕密度。 */
    public float catUnit() {
        int w = anchor.getWidth() > 0 ? anchor.getWidth() : anchor.getLayoutParams() != null ? anchor.getLayoutParams().width : 0;
        return w > 0 ? w / CAT_BOX : anchor.getResources().getDisplayMetrics().density;
    }

    // ── held animations ──

    /** 持有一段动作动画；正常结束时执行 then（被取消则不执行）。调用方负责 start。 */
    public void runHeld(Animator animator, @Nullable Runnable then) {
        held.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && then != null) then.run();
            }
        });
    }

    /** 仍被持有的动作动画数。 */
    public int heldForwardsCount() {
        return held.size();
    }

    /** 释放全部持有：动作收尾后调用。 */
    public void clearGuards() {
        // Only forgets the animators; it does not cancel them.
        held.clear();
    }

    // ── loops ──

    /** 启动待机循环（已在跑则不重复）。 */
    public void startLoops() {
        // The first blink comes 4000 ms after the start, not immediately.
        if (loopsRunning) return;
        loopsRunning = true;
        loopsPaused = false;
        startTailLoop();
        breathLoop = ValueAnimator.ofFloat(1f, BREATH_SCALE);
        breathLoop.setDuration(BREATH_MS);
        breathLoop.setRepeatCount(ValueAnimator.INFINITE);
        breathLoop.setRepeatMode(ValueAnimator.REVERSE);
        // Breathing drives only the torso's scaleY, around the bottom-center pivot set in
        // layoutParts.
        breathLoop.addUpdateListener(a -> torso.setScaleY((float) a.getAnimatedValue()));
        breathLoop.start();
        handler.postDelayed(blinkTick, BLINK_INTERVAL_MS);
    }

    /** 停止全部循环并回到静止姿态。 */
    public void freeze() {
        // Resets the torso scale and tail rotations, but leaves lids, mouth, gaze and held
        // animators as they are; loopsPaused is not cleared here, and startLoops resets it.
        loopsRunning = false;
        handler.removeCallbacks(blinkTick);
        stopTailLoop();
        if (breathLoop != null) {
            breathLoop.cancel();
            breathLoop = null;
        }
        torso.setScaleY(1f);
        tail1.setRotation(0f);
        tail2.setRotation(0f);
        tail3.setRotation(0f);
    }

    /**
     * The blink tick reads the flag on its next run, while the two animators are paused or resumed
     * directly.
     */
    public void setLoopsPaused(boolean paused) {
        loopsPaused = paused;
        for (ValueAnimator loop : new ValueAnimator[]{tailLoop, breathLoop}) {
            if (loop == null) continue;
            if (paused) loop.pause();
            else loop.resume();
        }
    }

    public void stopTailLoop() {
        if (tailLoop != null) {
            tailLoop.cancel();
            tailLoop = null;
        }
    }

    /** 动作结束后重启摆尾（循环未启动时不启动）。 */
    public void restartTailLoop() {
        // The sway restarts from phase 0 rather than continuing where it stopped.
        stopTailLoop();
        if (loopsRunning) startTailLoop();
    }

    /**
     * Phases lag by 0.6 rad per segment. At animated value 0.25 the phase is π/2, giving tail1 6°,
     * tail2 about 4.95° and tail3 about 2.17°, so the swing travels toward the tip; the jump from
     * 1 back to 0 is seamless because sine is periodic.
     */
    private void startTailLoop() {
        tailLoop = ValueAnimator.ofFloat(0f, 1f);
        tailLoop.setDuration(TAIL_LOOP_MS);
        tailLoop.setRepeatCount(ValueAnimator.INFINITE);
        tailLoop.addUpdateListener(a -> {
            double phase = (float) a.getAnimatedValue() * Math.PI * 2;
            tail1.setRotation((float) Math.sin(phase) * TAIL_LOOP_DEG);
            tail2.setRotation((float) Math.sin(phase - 0.6) * TAIL_LOOP_DEG);
            tail3.setRotation((float) Math.sin(phase - 1.2) * TAIL_LOOP_DEG);
        });
        if (loopsPaused) tailLoop.pause();
        tailLoop.start();
    }

    /** 释放：停循环、取消全部持有动画与排队回调。 */
    public void release() {
        // Iterates over a copy, so listeners reacting to cancel cannot disturb the loop; removing
        // all Handler messages also drops a pending lid reopen.
        freeze();
        for (Animator a : new ArrayList<>(held)) a.cancel();
        held.clear();
        handler.removeCallbacksAndMessages(null);
    }

    // ── face ──

    /** 眨一下眼；眼睑已合上时不动。 */
    public void blink() {
        // If setLidsVisible(true) happens within the 120 ms, the posted reopen sees lidsShown and
        // keeps the lids closed.
        if (lidsShown) return;
        lidLeft.setAlpha(1f);
        lidRight.setAlpha(1f);
        handler.postDelayed(() -> {
            if (lidsShown) return;
            lidLeft.setAlpha(0f);
            lidRight.setAlpha(0f);
        }, BLINK_MS);
    }

    /** 眼睑合上/睁开，fadeMs 内渐变（0=立即）。 */
    public void setLidsVisible(boolean visible, long fadeMs) {
        // lidsShown is set before the fade starts so a pending blink reopen already sees it, and
        // cancelling the running fade makes the latest call win.
        lidsShown = visible;
        float alpha = visible ? 1f : 0f;
        for (View lid : new View[]{lidLeft, lidRight}) {
            lid.animate().cancel();
            if (fadeMs <= 0) lid.setAlpha(alpha);
            else lid.animate().alpha(alpha).setDuration(fadeMs).start();
        }
    }

    public boolean lidsVisible() {
        return lidsShown;
    }

    public void setMouthOpen(boolean open) {
        mouth.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /** 视线偏移（设计单位）。 */
    public void setGaze(float dx, float dy) {
        // Sets an absolute offset rather than adding to the previous one, converted with the
        // current unit, so a later resize does not rescale it.
        float u = catUnit();
        for (View eye : new View[]{eyeLeft, eyeRight}) {
            eye.setTranslationX(dx * u);
            eye.setTranslationY(dy * u);
        }
    }

    /** 栖坐时尾巴在地上扫动的那一截：挂上/撤下。 */
    public void setTailSweepMounted(boolean mounted) {
        tailSweep.setVisibility(mounted ? View.VISIBLE : View.GONE);
    }

    /** 身体变暗滤镜（null=清除），作用于全部毛色部件。 */
    public void setBodyDimFilter(@Nullable ColorFilter filter) {
        // Since lids and paws are in furParts they dim with the body, while eyes and mouth keep
        // their color.
        for (View v : furParts) {
            v.getBackground().setColorFilter(filter);
        }
    }
}
