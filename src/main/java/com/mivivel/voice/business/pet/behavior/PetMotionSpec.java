/*
 * Holds the stateless numeric side of the pet's motion: timing and scale constants, a cubic Bezier
 * solver read like a CSS easing curve, and static helpers. These turn a time fraction or distance
 * into walk progress, walk duration, roll angle, a big-jump decision and a jump preset. Callers
 * pass in normalized time each frame and apply the returned value themselves.
 */
package com.mivivel.voice.business.pet.behavior;

/**
 * Bezier / 缓动曲线与动画数值参数。
 * 贝塞尔控制点 [0,1] 归一化，输入 x、输出 y，等同 CSS transition-timing-function。
 */
public final class PetMotionSpec {
    private PetMotionSpec() {}

    // ─── 走动 ────────────────────────────────────────────────────────────
    public static final long  WALK_MIN_MS          = 500;
    public static final long  WALK_MAX_MS          = 1400;
    public static final float WALK_SPEED_PX_PER_MS = 0.3f;
    public static final long  WALK_RHYTHM_CYCLE_MS = 450;
    public static final float WALK_STEP_PX         = 9f;
    public static final float WALK_BOB_PX          = 5f;
    public static final float WALK_LEAN_DEG        = 3f;
    public static final float WALK_SWAY_DEG        = 2f;
    /**
     * Walk phases as fractions of total time: up to 0.18 accelerates, 0.18 to 0.82 is linear, and
     * the rest decelerates.
     */
    public static final float WALK_KEY_ACCEL_END   = 0.18f;
    public static final float WALK_KEY_DECEL_START = 0.82f;

    // ─── 跳跃 ────────────────────────────────────────────────────────────
    public static final float BIG_JUMP_DIST     = 260f;
    public static final float BIG_JUMP_TARGET_Y = 420f;
    public static final long  POST_LAND_GUARD_MS = 40;
    public static final float ARC_KEY_STRETCH   = 0.38f;
    public static final float ARC_KEY_MID       = 0.72f;
    public static final float LAND_KEY_MID      = 0.55f;

    // ─── 翻滚摆动分段相位 ──────────────────────────────────────────────
    public static final float ROLL_SWING_SEGMENT = 0.25f;

    // ─── mid-walk 呼吸守卫阈（scaleX 偏差 ≤4% / scaleY 99%-103%） ───
    public static final float GUARD_SCALE_Y_MIN        = 0.99f;
    public static final float GUARD_SCALE_Y_MAX        = 1.03f;
    public static final float GUARD_SCALE_X_DEVIATION  = 0.04f;

    // ─── 三次贝塞尔求解：given x -> y, P1=(x1,y1) P2=(x2,y2), P0=(0,0) P3=(1,1) ────
    // CSS cubic-bezier(a,b,c,d) 等价参数对应方式：x1=a, y1=b, x2=c, y2=d
    public static float bezierY(float x1, float y1, float x2, float y2, float inputX) {
        // Inputs at or past the ends return the fixed endpoints, so the search only runs for x
        // strictly inside (0,1).
        if (inputX <= 0f) return 0f;
        if (inputX >= 1f) return 1f;
        float lo = 0f, hi = 1f;
        float t = inputX;
        // 二分法求出与 inputX 对应的参数 t
        for (int i = 0; i < 32; i++) {
            // Bisection on t: x(t) rises with t when x1 and x2 lie in [0,1], so narrowing lo or hi
            // toward inputX converges; the loop stops after 32 steps or when the miss is under
            // 0.0001.
            float bx = bezierComponent(t, x1, x2);
            if (Math.abs(bx - inputX) < 0.0001f) break;
            if (bx < inputX) lo = t; else hi = t;
            t = (lo + hi) / 2f;
        }
        return bezierComponent(t, y1, y2);
    }

    private static float bezierComponent(float t, float p1, float p2) {
        float u = 1f - t;
        // Cubic Bezier term with the P0 term dropped because it is 0 and P3 fixed at 1; t = 0.5,
        // p1 = 0, p2 = 1 gives 0.375 + 0.125 = 0.5.
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    // ─── 翻滚摆动 keyframes：0 → +A → 0 → -A → 0 ────────────────────
    public static float rollSwingDeg(float t, float amplitude) {
        float tc = Math.max(0f, Math.min(1f, t));
        // Splits clamped time into quarters, and min keeps t = 1 in segment 3. For t = 0.6, seg is
        // 2 and localT is 0.4, so the result moves from 0 toward -A.
        int seg = Math.min(3, (int) (tc / 0.25f));
        float localT = (tc - seg * 0.25f) / 0.25f;
        // Eased reaches 1 at localT 1, so the segments join: they end at +A, 0, -A and 0.
        float eased = bezierY(0.2f, 0f, 0f, 1f, localT);
        switch (seg) {
            case 0: return +amplitude * eased;
            case 1: return +amplitude * (1f - eased);
            case 2: return -amplitude * eased;
            default: return -amplitude * (1f - eased);
        }
    }

    /**
     * Either condition alone makes a jump big: dist 200 with targetY 300 is big, and so is dist
     * 300 with targetY 500.
     */
    public static boolean isBigJump(float dist, float targetY) {
        return dist > BIG_JUMP_DIST || targetY < BIG_JUMP_TARGET_Y;
    }

    public static JumpParams jumpParams(boolean big) {
        return big ? JumpParams.BIG : JumpParams.SMALL;
    }

    /** 判定 mid-walk 的 scaleY / scaleX 是否在呼吸摆动容许范围内（守卫守 scale 用）。 */
    public static boolean scaleInBreathBand(float scaleX, float scaleY) {
        // scaleY must lie in [0.99, 1.03] and scaleX within 0.04 of 1, so scaleX 1.05 fails.
        if (scaleY < GUARD_SCALE_Y_MIN || scaleY > GUARD_SCALE_Y_MAX) return false;
        float deviation = Math.abs(scaleX - 1.0f);
        return deviation <= GUARD_SCALE_X_DEVIATION;
    }

    /** 用距离/速度算走动时长，再 clamp 到 500-1400ms。 */
    public static long walkDurationMs(float distPx) {
        // At 0.3 px/ms, 300 px gives 1000 ms. 90 px gives 300, raised to 500; 600 px gives 2000,
        // cut to 1400. Zero or negative distance gives 500.
        long raw = Math.round(distPx / WALK_SPEED_PX_PER_MS);
        return Math.max(WALK_MIN_MS, Math.min(WALK_MAX_MS, raw));
    }

    /** 慢入匀速慢出曲线：前 18%/后 18% 由 bezier 控制，中段线性。 */
    public static float walkProgress(float t) {
        float tc = Math.max(0f, Math.min(1f, t));
        // The first 18% is rescaled to 0..1, eased and scaled back, so tc = 0.18 yields exactly
        // 0.18 and joins the linear middle.
        if (tc < WALK_KEY_ACCEL_END) {
            float eased = bezierY(0.3f, 0f, 0.8f, 0.15f, tc / WALK_KEY_ACCEL_END);
            return eased * WALK_KEY_ACCEL_END;
        }
        if (tc <= WALK_KEY_DECEL_START) {
            return tc;
        }
        // The tail maps 0.82..1 to 0..1 and back, so 0.82 yields 0.82 and 1 yields 1.
        float inTail = (tc - WALK_KEY_DECEL_START) / (1f - WALK_KEY_DECEL_START);
        float eased = bezierY(0.05f, 0.7f, 0.1f, 1f, inTail);
        return WALK_KEY_DECEL_START + eased * (1f - WALK_KEY_DECEL_START);
    }

    // ─── 跳跃参数包 ────────────────────────────────────────
    public static final class JumpParams {
        /**
         * Jump timings in ms and pose offsets; the private constructor makes SMALL and BIG the
         * only instances.
         */
        public final long crouchDur, arcDur, extDur, extDelay, landDur;
        public final float arcHeight;
        public final float crouchScaleX, crouchScaleY, crouchTranslateY;
        public final float crouchHeadRotate, crouchHeadTranslateY;
        public final float stretchScaleX, stretchScaleY, stretchTranslateY;
        public final float midScaleX, midScaleY, midTranslateY;
        public final float landSquashX, landSquashY, landTranslateY;
        public final float landMidScaleX, landMidScaleY, landMidTranslateY;
        public final float pawLeftX, pawLeftY, pawLeftRotate;
        public final float pawRightX, pawRightY, pawRightRotate;
        public final float headExtRotateDeg, headExtTranslateY;

        private JumpParams(long crouchDur, long arcDur, long extDur, long extDelay, long landDur,
                float arcHeight,
                float crouchScaleX, float crouchScaleY, float crouchTranslateY,
                float crouchHeadRotate, float crouchHeadTranslateY,
                float stretchScaleX, float stretchScaleY, float stretchTranslateY,
                float midScaleX, float midScaleY, float midTranslateY,
                float landSquashX, float landSquashY, float landTranslateY,
                float landMidScaleX, float landMidScaleY, float landMidTranslateY,
                float pawLeftX, float pawLeftY, float pawLeftRotate,
                float pawRightX, float pawRightY, float pawRightRotate,
                float headExtRotateDeg, float headExtTranslateY) {
            this.crouchDur = crouchDur;
            this.arcDur = arcDur;
            this.extDur = extDur;
            this.extDelay = extDelay;
            this.landDur = landDur;
            this.arcHeight = arcHeight;
            this.crouchScaleX = crouchScaleX;
            this.crouchScaleY = crouchScaleY;
            this.crouchTranslateY = crouchTranslateY;
            this.crouchHeadRotate = crouchHeadRotate;
            this.crouchHeadTranslateY = crouchHeadTranslateY;
            this.stretchScaleX = stretchScaleX;
            this.stretchScaleY = stretchScaleY;
            this.stretchTranslateY = stretchTranslateY;
            this.midScaleX = midScaleX;
            this.midScaleY = midScaleY;
            this.midTranslateY = midTranslateY;
            this.landSquashX = landSquashX;
            this.landSquashY = landSquashY;
            this.landTranslateY = landTranslateY;
            this.landMidScaleX = landMidScaleX;
            this.landMidScaleY = landMidScaleY;
            this.landMidTranslateY = landMidTranslateY;
            this.pawLeftX = pawLeftX;
            this.pawLeftY = pawLeftY;
            this.pawLeftRotate = pawLeftRotate;
            this.pawRightX = pawRightX;
            this.pawRightY = pawRightY;
            this.pawRightRotate = pawRightRotate;
            this.headExtRotateDeg = headExtRotateDeg;
            this.headExtTranslateY = headExtTranslateY;
        }

        /**
         * The constructor is positional, so a swapped argument silently changes another pose
         * value; BIG has longer phases and a larger arcHeight magnitude.
         */
        public static final JumpParams SMALL = new JumpParams(
                200, 500, 300, 200, 200, -50f,
                1.07f, 0.86f, 6f, 6f, 5f,
                0.93f, 1.10f, -4f,
                0.95f, 1.05f, -2f,
                1.16f, 0.80f, 7f,
                0.96f, 1.05f, -1f,
                -3f, -8f, -10f,
                -2.5f, -6f, -8f,
                -6f, -3f);

        public static final JumpParams BIG = new JumpParams(
                250, 600, 400, 260, 250, -84f,
                1.12f, 0.78f, 10f, 8f, 7f,
                0.86f, 1.22f, -8f,
                0.93f, 1.08f, -3f,
                1.22f, 0.74f, 9f,
                0.96f, 1.05f, -1f,
                -5f, -12f, -14f,
                -4f, -10f, -11f,
                -8f, -4f);
    }
}
