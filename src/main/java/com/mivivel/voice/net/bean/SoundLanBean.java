/*
 * Describes one selectable synthesis language: code, title, id, image, gender text and a local
 * selection flag.
 */
package com.mivivel.voice.net.bean;

public class SoundLanBean extends BaseJson
{
    /**
     * soundSex is a String here, while SoundStyleBean and PostSoundDateBean hold gender as
     * numbers; converting between them is up to the caller.
     */
    private String soundSex;
    private String language;//服务器返回语言编码
    private String title;//语言(对服务器，string)
    private boolean isSelect; // 本地使用(对服务器，int)
    private int id;//语言id
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getSoundSex() {
        return soundSex;
    }

    public String getTitle() {
        return title;
    }

    /**
     * isSelect and setSelect follow the boolean accessor form, so the bean property name is
     * select.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSoundSex(String soundSex) {
        this.soundSex = soundSex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SoundLanBean()
    {
        super();
    }


    /**
     * Leaves id, imgUrl and soundSex at 0 or null; callers must set them separately if they need
     * them.
     */
    public SoundLanBean(String title, String language, boolean isSelect) {
        super();
        this.title = title;
        this.language = language;
        this.isSelect = isSelect;
    }
}
