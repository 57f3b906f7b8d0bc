/*
 * Groups what one clone generation needs: a sound list entry, the voice model entry it uses, and
 * the text to speak. It extends BaseJson and only stores these values.
 */
package com.mivivel.voice.business.solnevia.bean;

import com.mivivel.voice.net.bean.BaseJson;

public class CloneGeneratBean extends BaseJson {

    private MVSoundListBean mvSoundListBean;
    private CelebrityAndCloneBean createCloneSoundModelBean;
    /**
     * Starts as an empty string rather than null, so reading it before it is set gives ""; the
     * setter can still store null.
     */
    private String soundContext = "";

    public CelebrityAndCloneBean getCreateCloneSoundModelBean() {
        return createCloneSoundModelBean;
    }

    public MVSoundListBean getMvSoundListBean() {
        return mvSoundListBean;
    }

    public String getSoundContext() {
        return soundContext;
    }

    public void setCreateCloneSoundModelBean(CelebrityAndCloneBean createCloneSoundModelBean) {
        this.createCloneSoundModelBean = createCloneSoundModelBean;
    }

    public void setMvSoundListBean(MVSoundListBean mvSoundListBean) {
        this.mvSoundListBean = mvSoundListBean;
    }

    public void setSoundContext(String soundContext) {
        this.soundContext = soundContext;
    }
}
