package com.mivivel.voice.net.bean;

/**
 * The user as /User/info returns it: isVip is 1 for a member, expireTime the end of the
 * membership in seconds.
 */
public class UserBean extends BaseJson
{
    private String userId;
    private String UserName;
    private int isVip;
    private long expireTime;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserName()
    {
        return UserName;
    }

    public void setUserName(String userName)
    {
        UserName = userName;
    }

    public int getIsVip()
    {
        return isVip;
    }

    public void setIsVip(int isVip)
    {
        this.isVip = isVip;
    }

    public long getExpireTime()
    {
        return expireTime;
    }

    public void setExpireTime(long expireTime)
    {
        this.expireTime = expireTime;
    }
}
