/*
 * Holds one voice entry: an integer id, a display name and three double values d, d2 and d3, each
 * with a plain getter and setter. Nothing here checks or links the values, so any combination can
 * be stored.
 */
package com.mivivel.voice.business.floatwindow.RealTimeFloat;

import com.mivivel.voice.base.BaseModel;

public class VoiceDataBean extends BaseModel {

    private int id;
    private String voiceName;
    private double d;
    private double d2;
    private double d3;

    /**
     * Stores all five arguments as given, with no null check on voiceName and no range check on
     * the doubles.
     */
    public VoiceDataBean(int id, String voiceName, double d, double d2, double d3) {
        this.id = id;
        this.voiceName = voiceName;
        this.d = d;
        this.d2 = d2;
        this.d3 = d3;
    }

    public double getD() {
        return d;
    }

    public double getD2() {
        return d2;
    }

    public double getD3() {
        return d3;
    }

    public int getId() {
        return id;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setD(double d) {
        this.d = d;
    }

    public void setD2(double d2) {
        this.d2 = d2;
    }

    public void setD3(double d3) {
        this.d3 = d3;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }
}
