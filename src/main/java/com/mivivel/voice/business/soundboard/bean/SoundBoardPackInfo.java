/*
 * Carries a pack id and a count as boxed Long and Integer, so either can stay null until set.
 */
package com.mivivel.voice.business.soundboard.bean;

import com.mivivel.voice.net.bean.BaseJson;

public class SoundBoardPackInfo extends BaseJson {
    public Long id;
    public Integer count;

    public Long getId() {
        return id;
    }

    public Integer getCount() {
        return count;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
