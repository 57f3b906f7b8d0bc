/*
 * Simple event object holding one text value, set through the constructor or setter and null by
 * default.
 */
package com.mivivel.voice.business.aivoice.event;

public class AdNativeEvent {
    private String content;
    public AdNativeEvent(String content){
        this.content = content;
    }
    public AdNativeEvent(){}

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
