/*
 * Wraps one picked voice; getVoiceBean and getSelectDubVoiceEvent return the same bean, so a
 * subscriber can use either.
 */
package com.mivivel.voice.business.dub.event;

import com.mivivel.voice.business.solnevia.bean.CelebrityAndCloneBean;

/**
 * Carries the voice picked on the voice selection screen.
 */
public class SelectDubVoiceEvent {
    private CelebrityAndCloneBean voiceBean;

    public SelectDubVoiceEvent(CelebrityAndCloneBean voiceBean) {
        this.voiceBean = voiceBean;
    }

    public CelebrityAndCloneBean getVoiceBean() {
        return voiceBean;
    }

    public CelebrityAndCloneBean getSelectDubVoiceEvent() {
        return voiceBean;
    }
}
