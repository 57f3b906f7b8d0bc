/*
 * Holds one music entry as flat fields: text, media and time values kept as strings, and id,
 * ordering, play count and flag values kept as ints. Every field has a plain getter and setter
 * with no checks, so strings stay null and ints stay 0 until set.
 */
package com.mivivel.voice.net.bean;

public class MeditationMusicBean extends BaseJson
{
    private String background;
    /**
     * datetime and playTime are kept as raw strings, so any parsing or formatting is left to the
     * caller.
     */
    private String datetime;
    /**
     * del and vip are plain ints; this class attaches no meaning to their values and does not
     * restrict them.
     */
    private int del;
    private String desc;
    private String icon;
    private int id;
    private String music;
    private String name;
    /**
     * orderNum is only stored here; any sorting by it happens outside this class.
     */
    private int orderNum;
    /**
     * playCount is not incremented here; setPlayCount replaces the whole value.
     */
    private int playCount;
    private String playTime;
    private String sortTitle;
    private int vip;

    public String getBackground()
    {
        return background;
    }

    public String getDatetime()
    {
        return datetime;
    }

    public int getDel()
    {
        return del;
    }

    public String getDesc()
    {
        return desc;
    }

    public String getIcon()
    {
        return icon;
    }

    public int getId()
    {
        return id;
    }

    public String getMusic()
    {
        return music;
    }

    public String getName()
    {
        return name;
    }

    public int getOrderNum()
    {
        return orderNum;
    }

    public int getPlayCount()
    {
        return playCount;
    }

    public String getPlayTime()
    {
        return playTime;
    }

    public String getSortTitle()
    {
        return sortTitle;
    }

    public int getVip()
    {
        return vip;
    }

    public void setBackground(String background)
    {
        this.background = background;
    }

    public void setDatetime(String datetime)
    {
        this.datetime = datetime;
    }

    public void setDel(int del)
    {
        this.del = del;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setMusic(String music)
    {
        this.music = music;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setOrderNum(int orderNum)
    {
        this.orderNum = orderNum;
    }

    public void setPlayCount(int playCount)
    {
        this.playCount = playCount;
    }

    public void setPlayTime(String playTime)
    {
        this.playTime = playTime;
    }

    public void setSortTitle(String sortTitle)
    {
        this.sortTitle = sortTitle;
    }

    public void setVip(int vip)
    {
        this.vip = vip;
    }

}
