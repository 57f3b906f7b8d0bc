/*
 * A serializable value object for one saved video: a string id, name, type, file path, creation
 * time and a selected flag, each behind a getter and setter.
 */
package com.mivivel.voice.business.videochange.bean;

import java.io.Serializable;

/**
 * One saved voice-changed video in "my videos", stored as JSON by VideoStorageManager.
 */
public class MyVideoItem implements Serializable {
    /**
     * Fixed so instances written by Java serialization stay readable after compatible field
     * changes; changing it makes older stored data fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private String videoPath;
    private long createdAt;
    /**
     * Not transient, so Java serialization writes it together with the other fields.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
