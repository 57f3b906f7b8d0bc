/*
 * Holds an app update notice: download and store links, message, title, version string and a
 * display type code.
 */
package com.mivivel.voice.net.bean;

public class UpdateBean extends BaseJson
{
    private String download;
    private String message;
    private String title;

    /**
     * 0-显示不再提醒 1-强制更新 2-弹框 3-不显示，更新底下有小红点
     */
    private int type;
    /**
     * version is a String, so any version comparison is left to the caller.
     */
    private String version;

    private String storeUrl;

    public String getStoreUrl()
    {
        return storeUrl;
    }

    public String getDownload()
    {
        return download;
    }

    public String getMessage()
    {
        return message;
    }

    public String getTitle()
    {
        return title;
    }

    /**
     * Returns the code as stored; values outside 0 to 3 are not rejected.
     */
    public int getType()
    {
        return type;
    }

    public String getVersion()
    {
        return version;
    }

    /**
     * Takes url but writes storeUrl; there is no separate url field.
     */
    public void setStoreUrl(String url)
    {
        this.storeUrl = url;
    }

    public void setDownload(String download)
    {
        this.download = download;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
}
