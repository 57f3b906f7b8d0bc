/*
 * Drives a cat rig's walk and jump motion on the main thread by chaining ValueAnimators over the
 * rig's layered views. anchorLayer carries position; bobLayer carries the arc, bob and lean;
 * bodyLayer carries squash and stretch; and the head, paw and ear views carry secondary motion. A
 * jump runs crouch, then arc, then landing, then finishJump, each phase started from the callback
 * handed to rig.runHeld for the previous one; the arc also schedules the paw and head extension
 * and an ear flick. A walk starts a lean and a looping step rhythm alongside its own position
 * animator. Every walk, jump and cancelTravel bumps travelGeneration, and every chained or delayed
 * callback first compares its captured generation, so a superseded travel stops advancing.
 */
package com.mivivel.voice.business.pet.ui;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.mivivel.voice.business.pet.behavior.PetBehaviorLog;
import com.mivivel.voice.business.pet.behavior.PetMotionSpec;

/**
 * 宠物走动/跳跃动画: 逐段 ValueAnimator 驱动各层的 translation/scale/rotation,
 * 被新走动抢占的旧回调靠 travelGeneration 作废
 */
public final class PetLocomotion {

    /**
     * Per-segment timings handed to playEarFlick by the mid-air extension; flickEar only uses
     * their sum, 2 × (60 + 110) = 340 ms.
     */
    private static final long EAR_FLICK_INNER_MS = 60L;
    private static final long EAR_FLICK_OUTER_MS = 110L;

    private final PetCatRig rig;
    /**
     * Bound to the main looper so every delayed step touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 走动世代: jump/walk 入口 +1 并捕获 gen, 每段回调先比对——被新走动抢占的旧回调直接作废
     */
    private int travelGeneration = 0;
    /**
     * Current lean in degrees (+3, -3 or 0), written by startLean and stopLean and read on every
     * rhythm frame as the base rotation of bobLayer.
     */
    private float leanDeg = 0;
    /**
     * The running step-rhythm loop, or null. startRhythm cancels any previous loop, so only one is
     * referenced here, and walk compares against this field to tell whether the loop is still its
     * own.
     */
    private ValueAnimator rhythm;

    public PetLocomotion(PetCatRig rig) {
        this.rig = rig;
    }

    /**
     * 起点 = 属性当前值, 终点 = target
     */
    private void animateTo(View v, Property<View, Float> prop, float to, long duration) {
        // Reading the live value means an interrupted or chained animation continues from wherever
        // the property currently sits, instead of snapping to a fixed start.
        float from = prop.get(v);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(PetAnim.EASE_STANDARD);
        animator.addUpdateListener(anim -> prop.set(v, (float) anim.getAnimatedValue()));
        rig.runHeld(animator, null);
        animator.start();
    }

    /**
     * 落点复位, 40ms 后清 guard 并收尾; 期间被新走动抢占则按 gen 作废
     * @param gen 发起本次跳的世代号, 防被新走动抢占后误执行
     * @param onDone 跳跃落地后的收尾回调
     */
    private void finishJump(int gen, Runnable onDone) {
        rig.bodyLayer().setScaleX(1f);
        rig.bodyLayer().setScaleY(1f);
        rig.bodyLayer().setTranslationY(0f);
        // The body pose snaps to rest at once, but clearing guards and calling onDone wait 40 ms.
        // Both are skipped if another walk, jump or cancelTravel bumps the generation meanwhile,
        // so a preempted jump's onDone is not run.
        handler.postDelayed(() -> {
            if (gen != travelGeneration) return;
            rig.clearGuards();
            PetBehaviorLog.jumpEnd(rig.bodyLayer().getScaleX(), rig.bodyLayer().getScaleY(), rig.heldForwardsCount());
            onDone.run();
        }, 40L);
    }

    /**
     * 单耳摆一下: 经 delayMs 延迟后按 0 → deg → -deg → deg*0.5 → 0 摆动
     * @param ear 待摆动的耳层
     * @param deg 单侧摆角 (度)
     * @param inner 内段时长
     * @param outer 外段时长
     * @param delayMs 经多久后开摆, 0 即立刻
     */
    private void flickEar(View ear, float deg, long inner, long outer, long delayMs) {
        handler.postDelayed(() -> {
            // ValueAnimator spaces the five values evenly over the duration, so each of the four
            // swings lasts a quarter of the total. With 17°, 60 ms and 110 ms, that is 0 → 17 →
            // -17 → 8.5 → 0 over 340 ms, or 85 ms per swing.
            ValueAnimator swing = ValueAnimator.ofFloat(
                    0f,
                    deg, -deg, deg * 0.5f, 0f
            );
            swing.setDuration(inner + outer + inner + outer);
            swing.setInterpolator(new LinearInterpolator());
            swing.addUpdateListener(anim -> ear.setRotation((float) anim.getAnimatedValue()));
            rig.runHeld(swing, () -> ear.setRotation(0f));
            swing.start();
        }, delayMs);
    }

    /**
     * 滞空延迟后伸爪、抬头, 再在 72% 处回正头部并摆耳
     * @param p 该跳的时序/位移参数
     * @param scale 当前尺度下换算到 px 的系数
     * @param gen 发起本次跳的世代号, 防被新走动抢占后误执行
     */
    private void scheduleExtension(PetMotionSpec.JumpParams p, float scale, int gen) {
        // The delay is counted from the moment startArc calls this, so the extension begins
        // extDelay ms into the arc; the generation check drops it if the jump was superseded
        // during that wait.
        handler.postDelayed(() -> {
            if (gen != travelGeneration) return;
            animateTo(rig.pawLeftView(), View.TRANSLATION_X, p.pawLeftX * scale, p.extDur);
            animateTo(rig.pawLeftView(), View.TRANSLATION_Y, p.pawLeftY * scale, p.extDur);
            animateTo(rig.pawLeftView(), View.ROTATION, p.pawLeftRotate, p.extDur);
            animateTo(rig.pawRightView(), View.TRANSLATION_X, p.pawRightX * scale, p.extDur);
            animateTo(rig.pawRightView(), View.TRANSLATION_Y, p.pawRightY * scale, p.extDur);
            animateTo(rig.pawRightView(), View.ROTATION, p.pawRightRotate, p.extDur);
            // Head moves take half of extDur. For example, with an extDur of 300 the head reaches
            // its extended pose at 150 ms, and the nested post below starts returning it at
            // round(300 × 0.72) = 216 ms, also over 150 ms.
            animateTo(rig.headLayer(), View.ROTATION, p.headExtRotateDeg, p.extDur / 2);
            animateTo(rig.headLayer(), View.TRANSLATION_Y, p.headExtTranslateY * scale, p.extDur / 2);
            handler.postDelayed(() -> {
                if (gen != travelGeneration) return;
                animateTo(rig.headLayer(), View.ROTATION, 0f, p.extDur / 2);
                animateTo(rig.headLayer(), View.TRANSLATION_Y, 0f, p.extDur / 2);
            }, Math.round(p.extDur * 0.72f));
            // Both ears flick at the moment the paw and head extension starts.
            playEarFlick(EAR_FLICK_INNER_MS, EAR_FLICK_OUTER_MS);
        }, p.extDelay);
    }

    /**
     * 空中段: anchorLayer 线性平移 + bobLayer 上抛/下落弧 + bodyLayer 三段 keyframe
     * @param p 该跳的时序/位移参数
     * @param scale 当前尺度下换算到 px 的系数
     * @param fx 起点 x
     * @param fy 起点 y
     * @param tx 终点 x
     * @param ty 终点 y
     * @param gen 发起本次跳的世代号, 防被新走动抢占后误执行
     * @param onDone 跳跃落地后的收尾回调
     */
    private void startArc(PetMotionSpec.JumpParams p, float scale, float fx, float fy, float tx, float ty, int gen, Runnable onDone) {
        // t runs linearly from 0 to 1 over arcDur. All shaping comes from the interpolators and
        // keyframes inside the listener, so position, arc height and body pose stay in step on one
        // clock.
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(p.arcDur);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            rig.anchorLayer().setTranslationX(PetAnim.lerp(fx, tx, t));
            rig.anchorLayer().setTranslationY(PetAnim.lerp(fy, ty, t));

            // 前半程上抛 (减速), 后半程下落 (加速)
            float arcPx = p.arcHeight * scale;
            // Height peaks at t = 0.5, where both branches meet at arcPx. Before that point
            // EASE_DECEL is fed 2t (t = 0.25 gives input 0.5); after it, EASE_ACCEL is fed (t −
            // 0.5) × 2, so each half sees its own full 0-to-1 input.
            float arc = t < 0.5f
                    ? PetAnim.lerp(0f, arcPx, PetAnim.EASE_DECEL.getInterpolation(2f * t))
                    : PetAnim.lerp(arcPx, 0f, PetAnim.EASE_ACCEL.getInterpolation((t - 0.5f) * 2f));
            rig.bobLayer().setTranslationY(arc);

            // keyframes 三段, 拐点 0.38/0.72
            if (t < 0.38f) {
                rig.bodyLayer().setScaleX(PetAnim.keyframe(t, 0f, 0.38f, p.crouchScaleX, p.stretchScaleX));
            } else if (t < 0.72f) {
                rig.bodyLayer().setScaleX(PetAnim.keyframe(t, 0.38f, 0.72f, p.stretchScaleX, p.midScaleX));
            } else {
                rig.bodyLayer().setScaleX(PetAnim.keyframe(t, 0.72f, 1f, p.midScaleX, p.landSquashX));
            }
            if (t < 0.38f) {
                rig.bodyLayer().setScaleY(PetAnim.keyframe(t, 0f, 0.38f, p.crouchScaleY, p.stretchScaleY));
            } else if (t < 0.72f) {
                rig.bodyLayer().setScaleY(PetAnim.keyframe(t, 0.38f, 0.72f, p.stretchScaleY, p.midScaleY));
            } else {
                rig.bodyLayer().setScaleY(PetAnim.keyframe(t, 0.72f, 1f, p.midScaleY, p.landSquashY));
            }
            if (t < 0.38f) {
                rig.bodyLayer().setTranslationY(PetAnim.keyframe(t, 0f, 0.38f, p.crouchTranslateY * scale, p.stretchTranslateY * scale));
            } else if (t < 0.72f) {
                rig.bodyLayer().setTranslationY(PetAnim.keyframe(t, 0.38f, 0.72f, p.stretchTranslateY * scale, p.midTranslateY * scale));
            } else {
                rig.bodyLayer().setTranslationY(PetAnim.keyframe(t, 0.72f, 1f, p.midTranslateY * scale, p.landTranslateY * scale));
            }
        });

        // Scheduled when the arc starts, so the extension delay is measured from arc start rather
        // than from the crouch; the landing below follows only if the generation still matches.
        scheduleExtension(p, scale, gen);
        rig.runHeld(a, () -> {
            if (gen != travelGeneration) return;
            startLand(p, scale, gen, onDone);
        });
        a.start();
    }

    /**
     * 落地段: bodyLayer 两段 keyframe 回弹到静止
     * @param p 该跳的时序/位移参数
     * @param scale 当前尺度下换算到 px 的系数
     * @param gen 发起本次跳的世代号, 防被新走动抢占后误执行
     * @param onDone 跳跃落地后的收尾回调
     */
    private void startLand(PetMotionSpec.JumpParams p, float scale, int gen, Runnable onDone) {
        ValueAnimator land = ValueAnimator.ofFloat(0f, 1f);
        land.setDuration(p.landDur);
        land.setInterpolator(new LinearInterpolator());
        land.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // keyframes 两段, 拐点 0.55
            if (t < 0.55f) {
                rig.bodyLayer().setScaleX(PetAnim.keyframe(t, 0f, 0.55f, p.landSquashX, p.landMidScaleX));
            } else {
                rig.bodyLayer().setScaleX(PetAnim.keyframe(t, 0.55f, 1f, p.landMidScaleX, 1f));
            }
            if (t < 0.55f) {
                rig.bodyLayer().setScaleY(PetAnim.keyframe(t, 0f, 0.55f, p.landSquashY, p.landMidScaleY));
            } else {
                rig.bodyLayer().setScaleY(PetAnim.keyframe(t, 0.55f, 1f, p.landMidScaleY, 1f));
            }
            if (t < 0.55f) {
                rig.bodyLayer().setTranslationY(PetAnim.keyframe(t, 0f, 0.55f, p.landTranslateY * scale, p.landMidTranslateY * scale));
            } else {
                rig.bodyLayer().setTranslationY(PetAnim.keyframe(t, 0.55f, 1f, p.landMidTranslateY * scale, 0f));
            }
        });
        rig.runHeld(land, () -> {
            if (gen != travelGeneration) return;
            finishJump(gen, onDone);
        });
        land.start();
    }

    /**
     * 随走动方向侧倾, 记住侧倾角供节律摆动叠加
     * @param dx 走动方向的水平分量
     */
    private void startLean(float dx) {
        // 向右 (含 0) 为 +3 度, 向左为 -3 度
        leanDeg = (dx >= 0f)
                ? 3f : -3f;
        // Animates from 0 to the new lean. leanDeg is already final at this point, so rhythm
        // frames, which also write bobLayer rotation, use the full lean right away.
        ValueAnimator lean = ValueAnimator.ofFloat(0f, leanDeg);
        lean.setDuration(200L);
        lean.setInterpolator(PetAnim.EASE_STANDARD);
        lean.addUpdateListener(anim -> rig.bobLayer().setRotation((float) anim.getAnimatedValue()));
        rig.runHeld(lean, null);
        lean.start();
    }

    /**
     * 步伐节律: 450ms 无限循环, bobLayer 上下浮动 + 左右摆动, 双爪交替抬起
     */
    private void startRhythm() {
        if (rhythm != null) {
            rhythm.cancel();
        }
        // One 450 ms cycle repeats until it is cancelled by stopRhythm or by a stale walk
        // callback; nothing ends it on its own.
        rhythm = ValueAnimator.ofFloat(0f, 1f);
        rhythm.setDuration(450L);
        rhythm.setRepeatCount(ValueAnimator.INFINITE);
        rhythm.setInterpolator(new LinearInterpolator());
        rhythm.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            // 浮动幅度的三角波: 0 静 → 1 满 → 0 静
            float amp = PetAnim.triangle(t);

            // Negative translation lifts the layer, by up to 5 cat units at the triangle's peak.
            rig.bobLayer().setTranslationY(amp * -5f * rig.catUnit());

            // Worked cycle: at t = 0.25, sin is 1, so rotation is leanDeg + 2 and the left paw
            // rises 9 units while the right stays down. At t = 0.75 the sides swap, and at t = 0
            // and 0.5 both paws are down.
            double rad = t * 2f * Math.PI;
            float sway = (float) Math.sin(rad) * 2f;
            rig.bobLayer().setRotation(leanDeg + sway);

            // 交替抬爪: sin 正半轴抬左、负半轴抬右
            float liftL = Math.max(0, (float) Math.sin(rad));
            float liftR = Math.max(0, (float) -Math.sin(rad));
            rig.pawLeftView().setTranslationY(rig.catUnit() * -9f * liftL);
            rig.pawRightView().setTranslationY(rig.catUnit() * -9f * liftR);
        });
        rhythm.start();
    }

    /**
     * 停止步伐节律, 爪与 bobLayer 归零后回正侧倾
     */
    private void stopRhythm() {
        // With no rhythm running this still zeroes the paws and the bob offset and animates the
        // lean back; cancel alone would leave paw translations at mid-cycle values.
        if (rhythm != null) {
            rhythm.cancel();
            rhythm = null;
        }
        rig.pawLeftView().setTranslationY(0);
        rig.pawRightView().setTranslationY(0);
        // cancel 会停在中途, 显式归零 bobLayer translationY
        rig.bobLayer().setTranslationY(0);
        stopLean();
    }

    /**
     * 侧倾从当前角度回正到 0
     */
    private void stopLean() {
        // Zeroed first so any rhythm started later uses an upright base. The animation starts from
        // the live rotation, which includes the last sway value.
        leanDeg = 0;
        ValueAnimator lean = ValueAnimator.ofFloat(rig.bobLayer().getRotation(), 0f);
        lean.setDuration(200L);
        lean.setInterpolator(PetAnim.EASE_STANDARD);
        lean.addUpdateListener(anim -> rig.bobLayer().setRotation((float) anim.getAnimatedValue()));
        rig.runHeld(lean, null);
        lean.start();
    }

    /**
     * 取消进行中的走动: 作废当前世代号并停止步伐节律
     */
    public void cancelTravel() {
        // Any pending crouch, arc, land, extension, finishJump or walk-end callback now sees a
        // mismatched generation and returns, so its onDone is not called.
        travelGeneration++;
        stopRhythm();
    }

    /**
     * 跳跃入口: 按位移选大跳/小跳参数, 依次执行蹲身、空中、落地
     * @param dx 跳跃的水平分量
     * @param dy 跳跃的垂直分量
     * @param fromX 起跳点 x
     * @param fromY 起跳点 y
     * @param toX 落点 x
     * @param toY 落点 y
     * @param instant 是否跳过动画 (true 即时落点)
     * @param tag 行为日志标签
     * @param onDone 跳跃落地后的收尾回调
     */
    public void jump(float dx, float dy, float fromX, float fromY, float toX, float toY,
                     boolean instant, String tag, Runnable onDone) {
        // Incrementing here invalidates any walk or jump in flight, and the captured value lets
        // this jump's own callbacks tell later whether another travel replaced it.
        int gen = ++travelGeneration;

        boolean bigJump = PetMotionSpec.isBigJump(dx, dy);
        PetMotionSpec.JumpParams p = PetMotionSpec.jumpParams(bigJump);

        PetBehaviorLog.jumpStart(bigJump, p.crouchDur, p.arcDur, p.extDur, p.landDur);

        // The instant path skips all animation but still goes through finishJump, so onDone
        // arrives after the same 40 ms delay and generation check.
        if (instant) {
            rig.anchorLayer().setTranslationX(toX);
            rig.anchorLayer().setTranslationY(toY);
            finishJump(gen, onDone);
            return;
        }

        // Read once and passed down, so the crouch, arc and landing offsets all use the same unit.
        float unit = rig.catUnit();

        // 蹲身阶段
        ValueAnimator crouch = ValueAnimator.ofFloat(0f, 1f);
        crouch.setDuration(p.crouchDur);
        crouch.setInterpolator(PetAnim.EASE_STANDARD);
        crouch.addUpdateListener(anim -> {
            float t = (float) anim.getAnimatedValue();
            rig.bodyLayer().setScaleX(PetAnim.lerp(1f, p.crouchScaleX, t));
            rig.bodyLayer().setScaleY(PetAnim.lerp(1f, p.crouchScaleY, t));
            rig.bodyLayer().setTranslationY(PetAnim.lerp(0f, p.crouchTranslateY * unit, t));
            rig.headLayer().setRotation(PetAnim.lerp(0f, p.crouchHeadRotate, t));
            rig.headLayer().setTranslationY(PetAnim.lerp(0f, p.crouchHeadTranslateY * unit, t));
        });
        // The arc starts only if no newer travel took over during the crouch.
        rig.runHeld(crouch, () -> {
            if (gen != travelGeneration) return;
            startArc(p, unit, fromX, fromY, toX, toY, gen, onDone);
        });
        crouch.start();
    }

    /**
     * 双耳同时摆一下
     * @param inner 内段时长
     * @param outer 外段时长
     */
    public void playEarFlick(long inner, long outer) {
        // Both ears get the same 17° swing and zero delay, so they move in sync.
        flickEar(rig.earLeftView(), 17f, inner, outer, 0);
        flickEar(rig.earRightView(), 17f, inner, outer, 0);
    }

    /**
     * 走路: 侧倾 + 步伐节律, anchorLayer 按 walkProgress 曲线移到终点
     * @param d 行程距离
     * @param fromX 起点 x
     * @param fromY 起点 y
     * @param toX 终点 x
     * @param toY 终点 y
     * @param instant 是否跳过动画 (true 即时落点)
     * @param tag 行为日志标签
     * @param onDone 走完后的收尾回调
     */
    public void walk(float d, float fromX, float fromY, float toX, float toY,
                     boolean instant, String tag, Runnable onDone) {
        int gen = ++travelGeneration;
        long dur = PetMotionSpec.walkDurationMs(d);

        PetBehaviorLog.walkStart(tag, dur);

        // The instant walk calls onDone synchronously, with no lean or rhythm started.
        if (instant) {
            rig.anchorLayer().setTranslationX(toX);
            rig.anchorLayer().setTranslationY(toY);
            PetBehaviorLog.walkEnd(tag);
            onDone.run();
            return;
        }

        // Only the horizontal direction picks the lean sign; a purely vertical walk (dx = 0) leans
        // right at +3°.
        startLean(toX - fromX);

        startRhythm();
        // Remembers which rhythm this walk owns, so a stale end callback can stop it without
        // touching a rhythm that a newer walk started.
        ValueAnimator mine = rhythm;

        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setDuration(dur);
        a.setInterpolator(new LinearInterpolator());
        a.addUpdateListener(anim -> {
            float ease = PetMotionSpec.walkProgress((float) anim.getAnimatedValue());
            rig.anchorLayer().setTranslationX(PetAnim.lerp(fromX, toX, ease));
            rig.anchorLayer().setTranslationY(PetAnim.lerp(fromY, toY, ease));
        });
        rig.runHeld(a, () -> {
            // Example: walk A is overtaken by a jump, which never touches rhythm, so rhythm ==
            // mine and A's loop is cancelled here. If walk B overtook it instead, B's startRhythm
            // has already replaced the field, so A leaves it alone.
            if (gen != travelGeneration) {
                // 仅停本次走动自己的节律, 不动新走动的姿态
                if (rhythm == mine) {
                    mine.cancel();
                    rhythm = null;
                }
                return;
            }
            // After stopping the rhythm, the anchor is set to the exact target regardless of where
            // the last frame left it.
            stopRhythm();
            rig.anchorLayer().setTranslationX(toX);
            rig.anchorLayer().setTranslationY(toY);
            PetBehaviorLog.walkEnd(tag);
            onDone.run();
        });
        a.start();
    }
}
