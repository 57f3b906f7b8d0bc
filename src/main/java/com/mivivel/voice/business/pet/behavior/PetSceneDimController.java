/*
 * Fades the cat body and three scene images together between normal and a darker, slightly
 * desaturated look, keeping progress in dimT from 0 to 1. applyDim is the only entry point. It
 * cancels any running fade, then either sets the end state at once or animates from the current
 * dimT. A reversal in mid-fade therefore continues from where the fade stopped.
 */
package com.mivivel.voice.business.pet.behavior;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

import com.mivivel.voice.business.pet.ui.PetAnim;
import com.mivivel.voice.business.pet.ui.PetCatRig;

/** 场景变暗：同时调暗猫身与场景图层，reduced 时直接切换到目标亮度。 */
final class PetSceneDimController {

    private static final long  DIM_DURATION_MS = 400;
    private static final float DIM_BRIGHTNESS = 0.82f;
    private static final float DIM_SATURATE = 0.9f;

    private final PetCatRig rig;
    private final ImageView sceneBack;
    private final ImageView sceneFront;
    private final ImageView rugArc;
    private float dimT = 0f;
    private ValueAnimator dimAnim;

    public PetSceneDimController(PetCatRig rig, ImageView sceneBack, ImageView sceneFront, ImageView rugArc) {
        this.rig = rig;
        this.sceneBack = sceneBack;
        this.sceneFront = sceneFront;
        this.rugArc = rugArc;
    }

    private void applySceneDimFilter(float t) {
        sceneBack.setColorFilter(dimFilter(t));
        sceneFront.setColorFilter(dimFilter(t));
        rugArc.setColorFilter(dimFilter(t));
    }
    private ColorFilter dimFilter(float t) {
        // Null at zero clears the filter instead of applying an identity matrix.
        if (t <= 0f) return null;
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(PetAnim.lerp(1f, DIM_SATURATE, t));
        ColorMatrix scale = new ColorMatrix();
        float b = PetAnim.lerp(1f, DIM_BRIGHTNESS, t);
        scale.setScale(b, b, b, 1f);
        // preConcat applies the brightness scale before saturation; at t = 1 this combines 0.82
        // brightness with 0.9 saturation.
        cm.preConcat(scale);
        return new ColorMatrixColorFilter(cm);
    }

    public void applyDim(boolean on, boolean reduced) {
        // A cancelled fade leaves dimT at its last animated value, which the new fade starts from.
        if (dimAnim != null) {
            dimAnim.cancel();
            dimAnim = null;
        }
        if (reduced) {
            dimT = on ? 1f : 0f;
            rig.setBodyDimFilter(on ? dimFilter(1f) : null);
            applySceneDimFilter(dimT);
            return;
        }
        float target = on ? 1f : 0f;
        ValueAnimator a = ValueAnimator.ofFloat(dimT, target);
        // Duration scales with the distance left: from dimT 0.5 to 1 takes 200 ms, and a target
        // equal to dimT takes 0 ms.
        long dur = Math.round(DIM_DURATION_MS * Math.abs(target - dimT));
        a.setDuration(dur);
        a.setInterpolator(PetAnim.EASE_DECEL);
        a.addUpdateListener(va -> {
            dimT = (Float) va.getAnimatedValue();
            rig.setBodyDimFilter(dimFilter(dimT));
            applySceneDimFilter(dimT);
        });
        dimAnim = a;
        a.start();
    }
}
