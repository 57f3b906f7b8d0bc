/*
 * Holds one voice file's name, a preformatted duration string and a timestamp, plus playback and
 * share flags that start false. The name helpers leave extension handling to FileUtils.
 */
package com.mivivel.voice.business.mine.minevoice;

import com.mivivel.voice.utils.FileUtils;

public class MineVoiceItem {

    private String fileName;
    private String duration;
    private long timeStamp;
    private boolean isShowShare =false;
    private boolean isPlay = false;

    public MineVoiceItem(String fileName, String duration, long timeStamp) {
        this.fileName = fileName;
        this.duration = duration;
        this.timeStamp = timeStamp;
    }


    public String getDuration() {
        return duration;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNameWithoutExtension(){
        return FileUtils.getFileNameWithoutExtension(fileName);
    }

    public long getTimeStamp() {
        return timeStamp;
    }
    public boolean isPlay() {
        return isPlay;
    }

    public boolean isShowShare() {
        return isShowShare;
    }

    /**
     * Joins the new base name, a dot, and the extension that FileUtils reports for the old name.
     * The old name is read before the field is overwritten.
     */
    public void resetFileName(String fileName){
        this.fileName = fileName +"." + FileUtils.getFileExtension(this.fileName);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setShowShare(boolean showShare) {
        isShowShare = showShare;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
