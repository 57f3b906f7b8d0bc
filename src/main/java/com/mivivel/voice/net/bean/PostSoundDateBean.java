/*
 * Holds the request fields for one speech synthesis: style, text, language code and id, title,
 * translation level, voice gender and a trial flag.
 */
package com.mivivel.voice.net.bean;

public class PostSoundDateBean extends BaseJson
{
    private String soundStyles;//发音方式

    private String soundContext;//发音文字

    private String soundLan;//语言编码(语言表id)

    private int lanId;//语言id

    private String title;//标题

    /**
     * Boxed and set to 0, so translation reads as enabled by default; setSoundTran can still store
     * null.
     */
    private Integer soundTran = 0;//语言翻译等级 0-开启 1-不开启

    /**
     * Boxed with no initial value, so it stays null until set; unboxing getSoundSex into an int
     * before then throws NullPointerException.
     */
    private Integer soundSex;//性别 1 男 2 女

    private boolean isTryOnce = false;       // 判断是否试用录制

    /**
     * Named getIsTryOnce, not isTryOnce, to pair with setIsTryOnce; it returns false until set.
     */
    public boolean getIsTryOnce() {
        return isTryOnce;
    }

    public int getLanId() {
        return lanId;
    }

    public String getSoundContext() {
        return soundContext;
    }

    public String getSoundLan() {
        return soundLan;
    }

    public Integer getSoundSex() {
        return soundSex;
    }

    public String getSoundStyles() {
        return soundStyles;
    }

    public Integer getSoundTran() {
        return soundTran;
    }

    public String getTitle() {
        return title;
    }

    public void setIsTryOnce(boolean isTryOnce) {
        this.isTryOnce = isTryOnce;
    }

    public void setLanId(int lanId) {
        this.lanId = lanId;
    }

    public void setSoundContext(String soundContext) {
        this.soundContext = soundContext;
    }

    public void setSoundLan(String soundLan) {
        this.soundLan = soundLan;
    }

    public void setSoundSex(Integer soundSex) {
        this.soundSex = soundSex;
    }

    public void setSoundStyles(String soundStyles) {
        this.soundStyles = soundStyles;
    }

    public void setSoundTran(Integer soundTran) {
        this.soundTran = soundTran;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
