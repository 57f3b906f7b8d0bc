/*
 * Float geometry for dragging, edge snapping and vertical clamping of the floating pet widget.
 * isDrag compares squared distances, so no square root is needed. snapX reuses isLeftSide to
 * choose the left or the right edge.
 */
package com.mivivel.voice.business.pet.domain;

/**
 * 宠物浮窗拖拽/吸附/边缘钳制的纯数学，只管坐标几何。
 */
public final class PetWidgetMotion {

    private PetWidgetMotion() {}

    /**
     * 把 y 钳在 [minY, maxY] 内。maxY < minY 时退化到二者中点。
     */
    public static float clampY(float y, float minY, float maxY) {
        if (maxY < minY) {
            return (minY + maxY) / 2f;
        }
        return Math.min(Math.max(y, minY), maxY);
    }

    /** 拖拽判定：位移大小 ≥ slop 才算拖拽（幅值比较，方向无关）。 */
    public static boolean isDrag(float dx, float dy, float slop) {
        return dx * dx + dy * dy >= slop * slop;
    }

    /**
     * 落点偏左吗（中心不过父视图水平中线）。按中心线判定而非整体位置。
     */
    public static boolean isLeftSide(float x, float width, float parentWidth) {
        // A widget whose centre sits exactly on the midline counts as left: x 40, width 20 and
        // parent 100 give 50 <= 50.
        return x + width / 2f <= parentWidth / 2f;
    }

    /**
     * 吸附目标 X：中心在左半 → 贴左 leftX；否则贴右到 parentWidth - width - marginRight。
     */
    public static float snapX(float x, float width, float parentWidth,
                              float leftX, float marginRight) {
        if (isLeftSide(x, width, parentWidth)) {
            return leftX;
        }
        return parentWidth - width - marginRight;
    }
}
