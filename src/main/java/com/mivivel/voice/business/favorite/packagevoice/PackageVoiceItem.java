/*
 * Holds one voice entry: url, id, serial, title and duration text, plus an expandable flag. Every
 * field is set by the constructor except the flag, which starts false.
 */
package com.mivivel.voice.business.favorite.packagevoice;

public class PackageVoiceItem {
    /**
     * The field is public and also has accessors, so callers can change it either way.
     */
    public boolean isExpandable = false;
    private String url;

    private int id;

    /**
     * Stored exactly as given. Nothing here checks the serial for range or uniqueness.
     */
    private int serial;

    private String title;

    /**
     * Kept as text rather than a number, so callers supply it already formatted.
     */
    private String duration;

    public PackageVoiceItem(String url, int id, int serial, String title, String duration) {
        this.url = url;
        this.id = id;
        this.serial = serial;
        this.title = title;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isExpandable() {
        return isExpandable;
    }

    public void setExpandable(boolean expandable) {
        isExpandable = expandable;
    }
}
