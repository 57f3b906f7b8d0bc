/*
 * Immutable event carrying a single int state fixed at construction.
 */
package com.mivivel.voice.business.floatwindow.aivoice;

public class FloatAivoiceEvent {
    private final int state;

    public FloatAivoiceEvent(int state){
        this.state = state;
    }

    public int getState(){
        return state;
    }
}
