/*
 * Holds one voice entry: name, audio path, image path or URL, an icon, an id, a resource value,
 * selection and playing flags, and three pitch, rate and tempo values. The constructors fill
 * different subsets of these fields, so any field a constructor skips keeps its default (null,
 * false, 0 or 0.0) until a setter assigns it. Every field is public and also has a getter and
 * setter, so both routes read and change the same state.
 */
package com.mivivel.voice.business.realtime.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class VoiceDate implements Serializable {
    public String voice_name;
    public String voice_path;
    public String img_path;

    public boolean voice_checked;
    public Drawable icon;
    public int id;

    /**
     * These three are set only by the eight-, nine- and ten-argument constructors or by their
     * setters. The five-argument and no-argument paths leave them at 0.0.
     */
    public double pitchSemi;
    public double rateChange;
    public double tempoChange;
    /**
     * Stays 0 unless the nine- or ten-argument constructor or setRes assigns it.
     */
    public int res;
    public boolean is_play;//是否正在播放音频

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Assigned only by the ten-argument constructor or setImgUrl, and null otherwise.
     */
    public String imgUrl;


    public double getPitchSemi() {
        return pitchSemi;
    }

    public void setPitchSemi(double pitchSemi) {
        this.pitchSemi = pitchSemi;
    }

    public double getRateChange() {
        return rateChange;
    }

    public void setRateChange(double rateChange) {
        this.rateChange = rateChange;
    }

    public double getTempoChange() {
        return tempoChange;
    }

    public void setTempoChange(double tempoChange) {
        this.tempoChange = tempoChange;
    }

    /**
     * Pitch, rate, tempo and res stay at 0, and imgUrl stays null.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, int id, Drawable icon) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.img_path = img_path;
        this.voice_checked = voice_checked;
        this.id = id;
        this.icon = icon;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    /**
     * Adds the three audio-change values to the five-argument form. res stays 0 and imgUrl stays
     * null.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, double pitchSemi, double rateChange, double tempoChange, int id, Drawable icon) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.voice_checked = voice_checked;
        this.pitchSemi = pitchSemi;
        this.rateChange = rateChange;
        this.tempoChange = tempoChange;
        this.id = id;
        this.icon = icon;
    }

    /**
     * Same as the eight-argument form, plus res.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, double pitchSemi, double rateChange, double tempoChange, int id, Drawable icon,int res) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.voice_checked = voice_checked;
        this.pitchSemi = pitchSemi;
        this.rateChange = rateChange;
        this.tempoChange = tempoChange;
        this.id = id;
        this.icon = icon;
        this.res=res;
    }

    /**
     * Widest constructor: it adds imgUrl on top of res.
     */
    public VoiceDate(String voice_name, String voice_path, boolean voice_checked, double pitchSemi, double rateChange, double tempoChange, int id, Drawable icon,int res,String imgUrl) {
        this.voice_name = voice_name;
        this.voice_path = voice_path;
        this.voice_checked = voice_checked;
        this.pitchSemi = pitchSemi;
        this.rateChange = rateChange;
        this.tempoChange = tempoChange;
        this.id = id;
        this.icon = icon;
        this.res=res;
        this.imgUrl=imgUrl;
    }

    /**
     * Leaves every field at its default. Fields are then filled through the setters or the public
     * fields.
     */
    public VoiceDate() {
    }

    public boolean isIs_play() {
        return is_play;
    }

    public void setIs_play(boolean is_play) {
        this.is_play = is_play;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVoice_name() {
        return voice_name;
    }

    public void setVoice_name(String voice_name) {
        this.voice_name = voice_name;
    }

    public String getVoice_path() {
        return voice_path;
    }

    public void setVoice_path(String voice_path) {
        this.voice_path = voice_path;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public boolean isVoice_checked() {
        return voice_checked;
    }

    public void setVoice_checked(boolean voice_checked) {
        this.voice_checked = voice_checked;
    }


    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

}
