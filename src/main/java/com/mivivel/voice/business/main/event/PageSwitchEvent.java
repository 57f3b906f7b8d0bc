package com.mivivel.voice.business.main.event;

/**
 * Posted by a main tab on a page switch; the page is the code of the posting tab.
 */
public class PageSwitchEvent {
    private String page;

    public PageSwitchEvent(String page) {
        this.page = page;
    }
}
