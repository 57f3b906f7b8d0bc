/*
 * Describes one synthesis voice style: its code, display name, logo, description, sample audio,
 * gender, id and a local selection flag.
 */
package com.mivivel.voice.net.bean;

public class SoundStyleBean  extends BaseJson
{
    private String style;//风格标识编码(对服务器，style_code)
    private String title;//风格displayName
    private String imgUrl;//风格logo
    private String remark;//风格说明

    private String soundUrl;//风格试听音频

    /**
     * Defaults to false; setSelect changes it for the local selection state.
     */
    private boolean isSelect; // 本地使用(对服务器，int)

    /**
     * Gender as an int, 1 male or 2 female per the field comment; an unset value reads 0, which
     * matches neither.
     */
    private int soundSex;//性别 1 男 2 女
    private int id;//音频id
    /**
     * The getters return the fields unchanged; no copy or default is applied.
     */
    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getRemark() {
        return remark;
    }

    public int getSoundSex() {
        return soundSex;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSoundSex(int soundSex) {
        this.soundSex = soundSex;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
