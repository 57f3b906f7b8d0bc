/*
 * Holds a dub's final output file path and an int state code. Fields default to null and 0 until
 * set.
 */
package com.mivivel.voice.business.dub.bean;

import com.mivivel.voice.base.BaseItem;

public class DubResultBean extends BaseItem {
    private String finalOutputPath;
    private int state;

    public String getFinalOutputPath() {
        return finalOutputPath;
    }

    public int getState() {
        return state;
    }

    public void setFinalOutputPath(String finalOutputPath) {
        this.finalOutputPath = finalOutputPath;
    }

    public void setState(int state) {
        this.state = state;
    }
}
