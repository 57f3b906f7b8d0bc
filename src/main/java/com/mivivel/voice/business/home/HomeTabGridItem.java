/*
 * Holds the data for one home grid tile: a type code, a background drawable id, an icon drawable
 * id, and title and content text. All of them can be read and written through getters and setters.
 * HomeTabGridAdapter reads the background, icon, title and content when it binds a cell.
 */
package com.mivivel.voice.business.home;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeTabGridItem {

    @IntDef({HOME_EFFECTS, HOME_SYNTHESIZE, HOME_STAMPS, HOME_FAVORITE, HOME_SETTING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationType {
    }

    /**
     * The five type codes are consecutive, 0 through 4.
     */
    public static final int HOME_EFFECTS = 0;

    public static final int HOME_SYNTHESIZE = 1;

    public static final int HOME_STAMPS = 2;

    public static final int HOME_FAVORITE = 3;

    public static final int HOME_SETTING = 4;

    private @OperationType
    int type;

    private @DrawableRes
    int bgId;

    private @DrawableRes
    int iconId;

    private String title;

    private String content;

    /**
     * This constructor leaves type and bgId at 0. The type then reads as HOME_EFFECTS, and the
     * adapter sets a background resource id of 0.
     */
    public HomeTabGridItem(int iconId, String title, String content) {
        this.iconId = iconId;
        this.title = title;
        this.content = content;
    }

    public HomeTabGridItem(@OperationType int type, int bgId, int iconId, String title, String content) {
        this.type = type;
        this.bgId = bgId;
        this.iconId = iconId;
        this.title = title;
        this.content = content;
    }

    public int getBgId() {
        return bgId;
    }

    public String getContent() {
        return content;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    public @OperationType
    int getType() {
        return type;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
