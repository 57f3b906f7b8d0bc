/*
 * Holds one self-made voice package as a JSON bean with an id, title, category, picture path,
 * package count, last id, status, a list of voice items and a serial number, each exposed through
 * plain getters and setters. The fields are public, so the storage helper reads and writes them
 * directly. It fills serial when saving and sorts loaded packages by it.
 */
package com.mivivel.voice.business.selfmade.bean;

import com.mivivel.voice.net.bean.BaseJson;

import java.util.List;

public class SelfMadeItem extends BaseJson {
    public int id;
    public String title;
    public int categoryId;
    public String picPath;
    public int packageCount;
    public int lastId;
    public int status;
    /**
     * Replaced on load by a list re-read from the raw stored JSON, so it holds whatever that
     * second parse yields.
     */
    public List<MadeVoiceItem> voiceItems;
    /**
     * Order key among stored packages: saving sets it to the stored count plus one, so with three
     * saved packages the next gets 4, and loading sorts ascending by it.
     */
    public int serial;

    public int getId() {
        return id;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setLastId(int lastId) {
        this.lastId = lastId;
    }

    public String getTitle() {
        return title;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getPicPath() {
        return picPath;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public int getStatus() {
        return status;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLastId() {
        return lastId;
    }

    public void setVoiceItems(List<MadeVoiceItem> voiceItems) {
        this.voiceItems = voiceItems;
    }

    public List<MadeVoiceItem> getVoiceItems() {
        return voiceItems;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }
}
