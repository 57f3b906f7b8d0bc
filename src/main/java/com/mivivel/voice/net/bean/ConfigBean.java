/*
 * Carries the app's remote configuration as flat fields: display texts, share and contact links,
 * and integer mode switches for audit, payment, verification, UI and ads. Each field has a plain
 * getter and setter with no validation, so unset strings stay null and unset ints stay 0. The
 * block comment below lists the expected keys for the first sixteen fields only; the eight fields
 * from taobaoUrl onward are not in it.
 */
package com.mivivel.voice.net.bean;

public class ConfigBean extends BaseJson
{

    /**
     * addFriendBttomText : string
     * auditMode : 1
     * beforePay : 0
     * callNumber : string
     * complaintWeb : string
     * mineShareText : string
     * mineShareUrl : string
     * qrScanText : string
     * rechargeBotText : string
     * rechargeTopText : string
     * serviceContact : string
     * shareText : string
     * shareUrl : string
     * unlockBotText : string
     * verifyMode : 0
     * wechatId : string
     */

    private String addFriendBttomText;
    /**
     * The block comment shows 1 for auditMode and 0 for beforePay and verifyMode as samples; as
     * Java int fields they all read 0 until set.
     */
    private int auditMode;
    private int beforePay;
    private String callNumber;
    private String complaintWeb;
    private String mineShareText;
    private String mineShareUrl;
    private String qrScanText;
    private String rechargeBotText;
    private String rechargeTopText;
    private String serviceContact;
    private String shareText;
    private String shareUrl;
    private String unlockBotText;
    private int verifyMode;
    private String wechatId;
    /**
     * taobaoUrl is a plain string like the other links and is returned exactly as stored, possibly
     * null.
     */
    private String taobaoUrl;
    /**
     * userPaymentMode, showExp and uiType have no sample value in the block comment; like the
     * other ints they read 0 until set.
     */
    private int userPaymentMode;
    private int showExp;
    private int uiType;
    /**
     * Unlike its neighbours, this field and AiVoiceGuideSoundUrl begin with a capital letter, so
     * anything that maps keys to fields by field name must use that exact spelling, while the
     * getters and setters still give the lower-case bean property names.
     */
    private int AiVoiceChangerGuide;      // AI变声引导，值 == 0 不展示(默认值)，值 == 1 展示引导
    private String AiVoiceGuideSoundUrl;  // AI引导音频地址
    private int showAd; // 显示广告
    private int addPhoneMode;   // 增加通讯进调用第三方接口

    public String getAddFriendBttomText()
    {
        return addFriendBttomText;
    }

    public int getAddPhoneMode()
    {
        return addPhoneMode;
    }

    /**
     * Returns 1 to request the guide and 0, the default per the field comment, to hide it; any
     * other value is passed through unchanged.
     */
    public int getAiVoiceChangerGuide()
    {
        return AiVoiceChangerGuide;
    }

    public String getAiVoiceGuideSoundUrl()
    {
        return AiVoiceGuideSoundUrl;
    }

    public int getAuditMode()
    {
        return auditMode;
    }

    public int getBeforePay()
    {
        return beforePay;
    }

    public String getCallNumber()
    {
        return callNumber;
    }

    public String getComplaintWeb()
    {
        return complaintWeb;
    }

    public String getMineShareText()
    {
        return mineShareText;
    }

    public String getMineShareUrl()
    {
        return mineShareUrl;
    }

    public String getQrScanText()
    {
        return qrScanText;
    }

    public String getRechargeBotText()
    {
        return rechargeBotText;
    }

    public String getRechargeTopText()
    {
        return rechargeTopText;
    }

    public String getServiceContact()
    {
        return serviceContact;
    }

    public String getShareText()
    {
        return shareText;
    }

    public String getShareUrl()
    {
        return shareUrl;
    }

    /**
     * Returns the raw flag as stored; this class holds no ad logic, so the caller decides what a
     * non-zero value means.
     */
    public int getShowAd()
    {
        return showAd;
    }

    public int getShowExp()
    {
        return showExp;
    }

    public String getTaobaoUrl()
    {
        return taobaoUrl;
    }

    public int getUiType()
    {
        return uiType;
    }

    public String getUnlockBotText()
    {
        return unlockBotText;
    }

    public int getUserPaymentMode()
    {
        return userPaymentMode;
    }

    public int getVerifyMode()
    {
        return verifyMode;
    }

    public String getWechatId()
    {
        return wechatId;
    }

    public void setAddFriendBttomText(String addFriendBttomText)
    {
        this.addFriendBttomText = addFriendBttomText;
    }

    public void setAddPhoneMode(int addPhoneMode)
    {
        this.addPhoneMode = addPhoneMode;
    }

    /**
     * The field name is capitalised and the parameter is not, so the plain assignment writes the
     * field without needing this.
     */
    public void setAiVoiceChangerGuide(int aiVoiceChangerGuide)
    {
        AiVoiceChangerGuide = aiVoiceChangerGuide;
    }

    /**
     * Assigns the capitalised field directly; the lower-case parameter does not shadow it.
     */
    public void setAiVoiceGuideSoundUrl(String aiVoiceGuideSoundUrl)
    {
        AiVoiceGuideSoundUrl = aiVoiceGuideSoundUrl;
    }

    public void setAuditMode(int auditMode)
    {
        this.auditMode = auditMode;
    }

    public void setBeforePay(int beforePay)
    {
        this.beforePay = beforePay;
    }

    public void setCallNumber(String callNumber)
    {
        this.callNumber = callNumber;
    }

    public void setComplaintWeb(String complaintWeb)
    {
        this.complaintWeb = complaintWeb;
    }

    public void setMineShareText(String mineShareText)
    {
        this.mineShareText = mineShareText;
    }

    public void setMineShareUrl(String mineShareUrl)
    {
        this.mineShareUrl = mineShareUrl;
    }

    public void setQrScanText(String qrScanText)
    {
        this.qrScanText = qrScanText;
    }

    public void setRechargeBotText(String rechargeBotText)
    {
        this.rechargeBotText = rechargeBotText;
    }

    public void setRechargeTopText(String rechargeTopText)
    {
        this.rechargeTopText = rechargeTopText;
    }

    public void setServiceContact(String serviceContact)
    {
        this.serviceContact = serviceContact;
    }

    public void setShareText(String shareText)
    {
        this.shareText = shareText;
    }

    public void setShareUrl(String shareUrl)
    {
        this.shareUrl = shareUrl;
    }

    public void setShowAd(int showAd)
    {
        this.showAd = showAd;
    }

    public void setShowExp(int showExp)
    {
        this.showExp = showExp;
    }

    public void setTaobaoUrl(String taobaoUrl)
    {
        this.taobaoUrl = taobaoUrl;
    }

    public void setUiType(int uiType)
    {
        this.uiType = uiType;
    }

    public void setUnlockBotText(String unlockBotText)
    {
        this.unlockBotText = unlockBotText;
    }

    public void setUserPaymentMode(int userPaymentMode)
    {
        this.userPaymentMode = userPaymentMode;
    }

    public void setVerifyMode(int verifyMode)
    {
        this.verifyMode = verifyMode;
    }

    public void setWechatId(String wechatId)
    {
        this.wechatId = wechatId;
    }

}
