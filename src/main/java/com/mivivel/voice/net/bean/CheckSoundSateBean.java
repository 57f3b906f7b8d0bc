/*
 * Holds the working state of one speech-synthesis run: the chosen language, style and voice id,
 * the request details, the input text, the resulting file path and a status code. Callers fill it
 * through setters and read it back through getters; nothing here checks the fields or links them
 * to each other.
 */
package com.mivivel.voice.net.bean;

public class CheckSoundSateBean extends BaseJson
{
    private SoundLanBean textToSpeechBean;//合成文字语言

    private int voiceId;//合成音频风格id

    private PostSoundDateBean postSoundDateBean;//合成音频基础信息

    /**
     * Starts at -1, so a bean whose run never reported back reads as a step error rather than as
     * success (0) or failure (1).
     */
    private int state = -1;//合成音频流程状态0成功，1失败，-1步骤出错

    private String curFilePath;//当前音频文件路径

    private String curInputTextToSpeech;//音频合成字符

    private SoundStyleBean soundStyleBean;//合成风格

    public String getCurFilePath() {
        return curFilePath;
    }

    public String getCurInputTextToSpeech() {
        return curInputTextToSpeech;
    }

    public PostSoundDateBean getPostSoundDateBean() {
        return postSoundDateBean;
    }

    public SoundStyleBean getSoundStyleBean() {
        return soundStyleBean;
    }

    public int getState() {
        return state;
    }

    public SoundLanBean getTextToSpeechBean() {
        return textToSpeechBean;
    }

    public int getVoiceId() {
        return voiceId;
    }

    public void setCurFilePath(String curFilePath) {
        this.curFilePath = curFilePath;
    }

    public void setCurInputTextToSpeech(String curInputTextToSpeech) {
        this.curInputTextToSpeech = curInputTextToSpeech;
    }

    public void setPostSoundDateBean(PostSoundDateBean postSoundDateBean) {
        this.postSoundDateBean = postSoundDateBean;
    }

    public void setSoundStyleBean(SoundStyleBean soundStyleBean) {
        this.soundStyleBean = soundStyleBean;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTextToSpeechBean(SoundLanBean textToSpeechBean) {
        this.textToSpeechBean = textToSpeechBean;
    }

    public void setVoiceId(int voiceId) {
        this.voiceId = voiceId;
    }
}
