/*
 * Collects one piece of feedback on a generated sound: four numeric isWrong flags, a satisfaction
 * value, free text, two URLs, the spoken text, style text and a channel id. Every field defaults
 * to 0 or an empty string, so an unset bean returns no nulls until a setter stores one.
 */
package com.mivivel.voice.business.solnevia.bean;

public class SoundFeedbackBean {
    /**
     * Each of the four flags defaults to 0 and accepts any int; nothing here limits the range.
     */
    private int isWrong1 = 0;
    private int isWrong2 = 0;
    private int isWrong3 = 0;
    private int isWrong4 = 0;
    private String context = "";
    private String orgObsUrl = "";
    private String soundContext = "";
    private String soundUrl = "";
    private String soundStyles = "";
    /**
     * Defaults to 0 until setSoundModelChannerId is called.
     */
    private int soundModelChannerId = 0;
    /**
     * Stored as an int but exposed as Integer by both accessors; passing null to setIsSatisfy
     * throws a NullPointerException when the value is unboxed.
     */
    private int isSatisfy = 0;

    public Integer getIsSatisfy() {
        return isSatisfy;
    }

    public String getContext() {
        return context;
    }

    public int getIsWrong1() {
        return isWrong1;
    }

    public int getIsWrong2() {
        return isWrong2;
    }

    public int getIsWrong3() {
        return isWrong3;
    }

    public int getIsWrong4() {
        return isWrong4;
    }

    public String getOrgObsUrl() {
        return orgObsUrl;
    }

    public String getSoundContext() {
        return soundContext;
    }

    public int getSoundModelChannerId() {
        return soundModelChannerId;
    }

    public String getSoundStyles() {
        return soundStyles;
    }

    public String getSoundUrl() {
        return soundUrl;
    }


    public void setContext(String context) {
        this.context = context;
    }

    public void setIsSatisfy(Integer isSatisfy) {
        this.isSatisfy = isSatisfy;
    }

    public void setIsWrong1(int isWrong1) {
        this.isWrong1 = isWrong1;
    }

    public void setIsWrong2(int isWrong2) {
        this.isWrong2 = isWrong2;
    }

    public void setIsWrong3(int isWrong3) {
        this.isWrong3 = isWrong3;
    }

    public void setIsWrong4(int isWrong4) {
        this.isWrong4 = isWrong4;
    }

    public void setOrgObsUrl(String orgObsUrl) {
        this.orgObsUrl = orgObsUrl;
    }

    public void setSoundContext(String soundContext) {
        this.soundContext = soundContext;
    }

    public void setSoundModelChannerId(int soundModelChannerId) {
        this.soundModelChannerId = soundModelChannerId;
    }

    public void setSoundStyles(String soundStyles) {
        this.soundStyles = soundStyles;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }
}
