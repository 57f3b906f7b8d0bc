package com.mivivel.voice.business.pet.behavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Anchor coordinate and hotspot geometry table for the pet stage, in design-frame units. */
public final class PetAnchorTable {
    private PetAnchorTable() {}

    /**
     * Design frame is 390x844. Every coordinate and hotspot box in this table is in these units.
     */
    public static final float DESIGN_WIDTH = 390f;
    public static final float DESIGN_HEIGHT = 844f;

    public static final String HOME = "home";

    /**
     * HOME_X/HOME_Y repeat the home case in staticAnchorX/Y. distanceFromHome measures from these,
     * so change both together.
     */
    public static final float HOME_X = 195f;
    public static final float HOME_Y = 712f;
    public static final String SOFA = "sofa";
    public static final String BED = "bed";
    public static final String WINDOW = "window";
    public static final String PLANT = "plant";
    public static final String RUG = "rug";
    public static final String YARN = "yarn";
    public static final String TOY = "toy";
    public static final String HANG = "hang";
    /** The two toy spots: spot0 (352,700), spot1 (116,738). */
    public static final float TOY_SPOT0_X = 352f, TOY_SPOT0_Y = 700f;
    public static final float TOY_SPOT1_X = 116f, TOY_SPOT1_Y = 738f;

    /**
     * roamPool walks this list, so its output follows this order. TOY is listed and HANG is not,
     * so hang never becomes a roam target.
     */
    private static final List<String> STATIC_ANCHORS = Arrays.asList(HOME, SOFA, BED, WINDOW, PLANT, RUG, YARN, TOY);

    /** Raw static anchor x (design frame). */
    private static float staticAnchorX(String key) {
        // Switching on a String throws NullPointerException for a null key. Unknown keys fall back
        // to home's coordinates (195, 712).
        switch (key) {
            case SOFA:   return 80f;
            case BED:    return 205f;
            case WINDOW: return 292f;
            case PLANT:  return 306f;
            case RUG:    return 195f;
            case YARN:   return 232f;
            case HOME:   return 195f;
            default:     return 195f;
        }
    }

    /** Raw static anchor y (design frame). */
    private static float staticAnchorY(String key) {
        switch (key) {
            case SOFA:   return 568f;
            case BED:    return 666f;
            case WINDOW: return 346f;
            case PLANT:  return 642f;
            case RUG:    return 715f;
            case YARN:   return 606f;
            case HOME:   return 712f;
            default:     return 712f;
        }
    }

    /** Anchor center x (design frame). The toy anchor sits 20 left of the current toy spot;
     *  static anchors use the fixed values above. */
    public static float anchorX(String key, int toySpot) {
        // Example: spot 0 gives (352−20, 700+2) = (332, 702), and spot 1 gives (96, 740).
        if (TOY.equals(key)) return toySpotX(toySpot) - 20f;
        return staticAnchorX(key);
    }

    /** Anchor center y (design frame). The toy anchor sits 2 below the current toy spot;
     *  static anchors use the fixed values above. */
    public static float anchorY(String key, int toySpot) {
        if (TOY.equals(key)) return toySpotY(toySpot) + 2f;
        return staticAnchorY(key);
    }

    /** [left, top, right, bottom] in design-frame units. Unknown keys get the toy box. */
    public static float[] hotspotBox(String key) {
        // Each call returns a fresh array, so callers may modify it. A null key throws
        // NullPointerException.
        switch (key) {
            case HANG:   return new float[]{364f, 0f, 386f, 276f};   // offsetX 364, 22x276
            case SOFA:   return new float[]{14f, 470f, 136f, 656f};
            case BED:    return new float[]{147f, 625f, 263f, 685f};
            case YARN:   return new float[]{267f, 590f, 303f, 626f};
            case WINDOW: return new float[]{222f, 124f, 372f, 334f};
            case PLANT:  return new float[]{308f, 458f, 368f, 658f};
            case RUG:    return new float[]{47f, 666f, 343f, 758f};
            case TOY:
            // Centred on toy spot 0: 339+13 = 352, 687+13 = 700.
            default:     return new float[]{339f, 687f, 365f, 713f}; // 26x26
        }
    }

    /** Tap mode for the named anchor: the sofa/window get jumps, everything else a walk. */
    public static boolean isJumpMode(String key) {
        // Null and unknown keys give false, so they walk.
        return SOFA.equals(key) || WINDOW.equals(key);
    }

    /** roamPool: static anchors minus the current one and the yarn. Explicit list order =
     *  one deterministic pool — no platform Set ordering. */
    public static List<String> roamPool(String current) {
        // Never empty: the eight entries lose at most the current anchor and yarn, which leaves
        // six or seven.
        List<String> out = new ArrayList<>();
        for (String key : STATIC_ANCHORS) {
            if (key.equals(current)) continue;
            if (YARN.equals(key)) continue; // yarn excluded from roaming
            out.add(key);
        }
        return out;
    }

    /** Distance of the anchor from the home position. */
    public static float distanceFromHome(String key, int toySpot) {
        // Example: the sofa is dx −115, dy −144 from home, about 184.3 units.
        float dx = anchorX(key, toySpot) - HOME_X;
        float dy = anchorY(key, toySpot) - HOME_Y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Roll target for a toy shot: the toy advances by (next spot − current spot), scaled,
     *  from where it stands. */
    public static float[] toyRollTarget(float toyX, float toyY, int fromSpot, int toSpot, float density) {
        // Example: going from spot 0 to spot 1 moves −236 in x and +38 in y, times density. Equal
        // spots leave the toy where it stands.
        return new float[]{
                toyX + (toySpotX(toSpot) - toySpotX(fromSpot)) * density,
                toyY + (toySpotY(toSpot) - toySpotY(fromSpot)) * density
        };
    }

    /** Toy spot x (design units): spot 1 sits left of spot 0. */
    public static float toySpotX(int spot) {
        // Any value other than 1, including negatives, maps to spot 0.
        return (spot == 1) ? TOY_SPOT1_X : TOY_SPOT0_X;
    }

    /** Toy spot y (design units). */
    public static float toySpotY(int spot) {
        return (spot == 1) ? TOY_SPOT1_Y : TOY_SPOT0_Y;
    }
}
