/*
 * Holds an access token and its type, an id, three booleans and an int am, each with plain
 * accessors.
 */
package com.mivivel.voice.net.bean;

public class TokenBean extends BaseJson
{
    private String accessToken;
    private String tokenType;
    /**
     * re and relation are separate booleans with their own accessors; both are false until set.
     */
    private boolean re;
    // 迁移前老用户：false
    // 迁移后第一次调用接口：true
    // 迁移后第N>1次调用接口：false;
    private boolean nu;//是否是新用户
    private String id;
    private boolean relation;
    /**
     * am is set to 0 explicitly, the same as the int default.
     */
    private int am = 0;

    public String getAccessToken()
    {
        return accessToken;
    }

    public int getAm()
    {
        return am;
    }

    public String getId()
    {
        return id;
    }

    /**
     * getNu and isNu both return nu, so either name reads the same value.
     */
    public boolean getNu()
    {
        return nu;
    }

    public String getTokenType()
    {
        return tokenType;
    }

    public boolean isNu()
    {
        return nu;
    }

    public boolean isRe()
    {
        return re;
    }

    public boolean isRelation()
    {
        return relation;
    }

    public void setAccessToken(String accessToken)
    {
        this.accessToken = accessToken;
    }

    public void setAm(int am)
    {
        this.am = am;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setNu(boolean nu)
    {
        this.nu = nu;
    }

    public void setRe(boolean re)
    {
        this.re = re;
    }

    public void setRelation(boolean relation)
    {
        this.relation = relation;
    }

    public void setTokenType(String tokenType)
    {
        this.tokenType = tokenType;
    }
}
