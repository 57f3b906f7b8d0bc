/*
 * A plain data holder for one sample text: an int id, a title and a context string, each with a
 * getter and setter and no checks on the values.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.net.bean.BaseJson;

/**
 * 声音克隆录音朗读的示例文案（/config/resourceConfig 的 voiceCloneList）
 */
public class ResourceConfigBean extends BaseJson {

    private int id;
    private String title;
    private String context;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
