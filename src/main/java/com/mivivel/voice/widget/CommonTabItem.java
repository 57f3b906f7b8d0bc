/*
 * Plain holder for one tab's title, its normal and selected icon and color resource ids, and a
 * flag saying whether the icons are SVG. Each member is a direct getter or setter with no checks
 * or derived values.
 */
package com.mivivel.voice.widget;

public class CommonTabItem {
    /**
     * Until the setters run, the flag reads false and every id reads 0.
     */
    private boolean isUseSvg;
    private int normalColorId;
    private int normalIconId;
    private int selectColorId;
    private int selectIconId;
    private String title;

    public boolean getIsUseSvg() {
        return this.isUseSvg;
    }

    public int getNormalColorId() {
        return this.normalColorId;
    }

    public int getNormalIconId() {
        return this.normalIconId;
    }

    public int getSelectColorId() {
        return this.selectColorId;
    }

    public int getSelectIconId() {
        return this.selectIconId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setIsUseSvg(boolean isUseSvg) {
        this.isUseSvg = isUseSvg;
    }

    public void setNormalColorId(int normalColorId) {
        this.normalColorId = normalColorId;
    }

    public void setNormalIconId(int normalIconId) {
        this.normalIconId = normalIconId;
    }

    public void setSelectColorId(int selectColorId) {
        this.selectColorId = selectColorId;
    }

    public void setSelectIconId(int selectIconId) {
        this.selectIconId = selectIconId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
