/*
 * Pairs a sound list entry with the currently chosen voice entry, which together form the state of
 * one generation request; it extends BaseJson and only stores and returns the two references given
 * to its setters.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.net.bean.BaseJson;

public class MVGeneratBean extends BaseJson {

    private MVSoundListBean mvSoundListBean;
    private CelebrityAndCloneBean curCelebrityAndClone;

    public CelebrityAndCloneBean getCurCelebrityAndClone() {
        return curCelebrityAndClone;
    }

    public MVSoundListBean getMvSoundListBean() {
        return mvSoundListBean;
    }

    public void setCurCelebrityAndClone(CelebrityAndCloneBean curCelebrityAndClone) {
        this.curCelebrityAndClone = curCelebrityAndClone;
    }

    public void setMvSoundListBean(MVSoundListBean mvSoundListBean) {
        this.mvSoundListBean = mvSoundListBean;
    }
}
