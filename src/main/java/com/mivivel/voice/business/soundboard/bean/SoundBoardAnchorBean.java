/*
 * Holds one voice package entry for fastjson: JSONField maps capitalized server keys such as Id,
 * Title and ImgUrl onto fields. serial, iconId, size and length have no mapping and are filled
 * only by the five-argument constructor.
 */
package com.mivivel.voice.business.soundboard.bean;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.voice.base.BaseItem;

class SoundBoardAnchorBean extends BaseItem {
    @JSONField(name = "Id")
    public int id;

    public int serial;
    public int iconId;
    @JSONField(name = "Title")
    public String title;
    public double size;
    public int length;

    //语音包作者
    @JSONField(name = "Author")
    public String packageAuthor;

    //语音包图标
    @JSONField(name = "ImgUrl")
    public String iconURL;

    //使用次数
    @JSONField(name = "UsageCount")
    public String playCount;

    /**
     * The count is kept as the server's display string, not as a number.
     */
    @JSONField(name = "PackageCountStr")
    public String packageCount;

    public boolean isFavorite;

    //是否解锁
    public boolean isUnlocked;

    // 语音包内语音的数量
    public int voiceNum = 0;

    public SoundBoardAnchorBean() {
    }

    /**
     * Builds an entry without JSON, filling only these five fields; every other field keeps its
     * default.
     */
    public SoundBoardAnchorBean(int serial, int iconId, String title, double size, int length) {
        this.serial = serial;
        this.iconId = iconId;
        this.title = title;
        this.size = size;
        this.length = length;
    }

}
