/*
 * Describes one selectable voice entry: its title, id, image and sound URLs, tag type, category
 * id, language code, remark and style text, plus two UI flags for selection and playback. Every
 * value is stored and returned as given, with no checks, through getters and setters, and the
 * class extends BaseItem.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.base.BaseItem;

public class CelebrityAndCloneBean extends BaseItem {

    private String title;
    private int id;
    private String imgUrl;
    private String soundUrl;
    private int tagType;
    private boolean isSelect = false;
    /**
     * This field is public and is also exposed through isPlaying and setPlaying, so code can
     * change it without going through the setter; it starts false.
     */
    public boolean Playing = false;
    private int categoryId;
    private String languageCode;

    private String remark;
    private String style;

    /**
     * Sets only the title; the numbers stay 0, the strings stay null and both flags stay false.
     */
    public CelebrityAndCloneBean(String title) {
        this.title = title;
    }

    /**
     * The argument order differs from the field order: imgUrl comes before title, and categoryId
     * before tagType. languageCode, remark and style stay null.
     */
    public CelebrityAndCloneBean(int id, String imgUrl, String title, String soundUrl,int categoryId, int tagType) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.soundUrl = soundUrl;
        this.categoryId = categoryId;
        this.tagType = tagType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getRemark() {
        return remark;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getStyle() {
        return style;
    }

    public int getTagType() {
        return tagType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPlaying() {
        return Playing;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setPlaying(boolean playing) {
        Playing = playing;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CelebrityAndCloneBean() {
    }
}
