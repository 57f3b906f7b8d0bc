/*
 * Plain data holder for one row drawn by MineListAdapter. Its fields are public, but setters exist
 * only for the description, its visibility and the switch state.
 */
package com.mivivel.voice.business.mine;

import util.ResourceUtils;

/**
 * 用于构建我的频道中的列表项
 */
public class MineListItem {

    public int iconResId;          // 图标ID
    public String title;           // 标题文字
    public String description;     // 说明文本
    public boolean switchOn;       // 开关是否打开
    public boolean switchable;     // 项是否可设置开关，不可设置则不显示开关
    public boolean descriptionVisible;  // 是否可见说明文本

    /**
     * The title string is looked up once here from titleResId and stored, so it does not follow
     * later changes to the resources.
     */
    public MineListItem(int iconResId, int titleResId, String description, boolean switchOn,
                        boolean switchable, boolean descriptionVisible) {
        this.iconResId = iconResId;
        this.title = ResourceUtils.getString(titleResId);
        this.switchOn = switchOn;
        this.switchable = switchable;
        this.descriptionVisible = descriptionVisible;
        // When no description is given, the field stays null; isDescriptionVisible then decides
        // whether the row shows it at all.
        if (description != null) {
            this.description = description;
        }
    }

    public String getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDescriptionVisible() {
        return descriptionVisible;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionVisible(boolean descriptionVisible) {
        this.descriptionVisible = descriptionVisible;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }
}
