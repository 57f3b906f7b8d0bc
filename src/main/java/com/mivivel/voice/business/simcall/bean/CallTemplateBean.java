/*
 * Serializable holder for a script id, its title and its ordered segment list, so a whole script
 * can be passed as one object.
 */
package com.mivivel.voice.business.simcall.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A call script: a title and its lines (segments), each voiced separately.
 */
public class CallTemplateBean implements Serializable {

    private int id;
    private String title;
    private List<CallTemplateSegmentBean> segmentList;

    public CallTemplateBean() {
    }

    public CallTemplateBean(int id, String title, List<CallTemplateSegmentBean> segmentList) {
        this.id = id;
        this.title = title;
        // The list is stored as passed, not copied, so later changes by the caller show through
        // getSegmentList.
        this.segmentList = segmentList;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<CallTemplateSegmentBean> getSegmentList() { return segmentList; }
    public void setSegmentList(List<CallTemplateSegmentBean> segmentList) { this.segmentList = segmentList; }
}
