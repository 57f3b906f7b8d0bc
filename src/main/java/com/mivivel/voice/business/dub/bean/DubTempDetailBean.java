package com.mivivel.voice.business.dub.bean;

import com.mivivel.voice.base.BaseItem;

/**
 * One line of a dub script: the text, and the voice (style, title, avatar) that speaks it.
 * Template lines come from the server in this shape; expanded is the editor's own state.
 */
public class DubTempDetailBean extends BaseItem {

    private int id;
    private int categoryId;
    private String title;
    private String content;
    private String avatar;
    private String style;
    private boolean expanded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
