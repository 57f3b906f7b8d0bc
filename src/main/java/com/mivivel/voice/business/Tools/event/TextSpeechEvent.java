/*
 * Carries one int state to EventBus subscribers, and both getters return that same value.
 */
package com.mivivel.voice.business.Tools.event;

public class TextSpeechEvent {
    private int state;
    public TextSpeechEvent(int state){
        this.state = state;
    }

    public int getTextSpeechState(){
        return  state;
    }

    public int getStatus() {
        return state;
    }
}
