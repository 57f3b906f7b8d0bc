package com.mivivel.voice.net.bean;

import c3.b_2;

import com.mivivel.voice.base.BaseItem;

/**
 * Extends BaseItem rather than BaseBean, unlike most other beans in this package.
 */
public class useSceneBean extends BaseItem
{
    @b_2(name = "remark")
    private String remark;

    @b_2(name = "imgUrl")
    private String imgUrl;

    @b_2(name = "imgName")
    private String imgName;

    public String getImgName()
    {
        return imgName;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setImgName(String imgName)
    {
        this.imgName = imgName;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}
