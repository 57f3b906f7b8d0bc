/*
 * Holds one usage scene with a remark, image URL and image name, on top of whatever BaseItem
 * supplies.
 */
package com.mivivel.voice.net.bean;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.voice.base.BaseItem;

/**
 * Extends BaseItem rather than BaseJson, unlike most other beans in this package.
 */
public class useSceneBean extends BaseItem
{
    /**
     * Each fastjson JSONField name matches its field name, so each JSON key maps to the field of
     * the same name.
     */
    @JSONField(name = "remark")
    private String remark;

    @JSONField(name = "imgUrl")
    private String imgUrl;

    @JSONField(name = "imgName")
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
