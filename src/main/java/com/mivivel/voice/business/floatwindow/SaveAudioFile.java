/*
 * Pairs an audio File with a mutable selection flag through plain getters and setters; no file
 * access happens here.
 */
package com.mivivel.voice.business.floatwindow;

import java.io.File;

public class SaveAudioFile {
    private File audio;
    /**
     * After construction it changes only through setSelect.
     */
    private boolean isSelect;

    public SaveAudioFile(File audio, boolean isSelect) {
        this.audio = audio;
        this.isSelect = isSelect;
    }

    public File getAudio() {
        return audio;
    }

    public void setAudio(File audio) {
        this.audio = audio;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

}
