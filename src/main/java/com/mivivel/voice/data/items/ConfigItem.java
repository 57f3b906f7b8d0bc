/*
 * Holds the app's remote configuration as strings plus int and boolean switches bound from JSON,
 * with a getter and setter for each. @JSONField annotations tell fastjson which JSON key feeds a
 * field, and that key sometimes differs from the field name. ConfigItemManager, however, stores
 * and reloads this object with Gson, which does not read these annotations and uses the Java field
 * names instead. Every getter returns its field unchanged except getHomePageTip, which turns null
 * into an empty string. getBdyyStr returns the same value as getBdyy.
 */
package com.mivivel.voice.data.items;

import com.alibaba.fastjson.annotation.JSONField;

import com.mivivel.voice.base.BaseItem;

//后台配置
public class ConfigItem extends BaseItem {

    /**
     * The four home fields use the same key in the annotation as the Java name, so the server JSON
     * and the Gson-saved copy agree on them.
     */
    @JSONField(name = "homeUseTutorialUrl")
    private String homeUseTutorialUrl; // 视频教程链接
    @JSONField(name = "homeSynthesize")
    private String homeSynthesize;
    @JSONField(name = "homeFavorite")
    private String homeFavorite;
    @JSONField(name = "homeEffects")
    private String homeEffects;

    /**
     * Has no annotation, so it is bound by its own name; Gson stores it as uiType.
     */
    private int uiType;

    @JSONField(name = "shareText")
    private String shareText;

    @JSONField(name = "shareUrl")
    private String shareUrl;

    @JSONField(name = "payDialogSrc")
    private String payDialogSrc;

    /**
     * The JSON key is Stamps, but Gson saves this field under isStampsShow, so a saved copy and a
     * server payload use different keys for the same value.
     */
    @JSONField(name = "Stamps")
    private int isStampsShow;

    private String homePageTip;


    /**
     * Bound from the RechargeType key, while Gson saves it as afterRecharge.
     */
    @JSONField(name = "RechargeType")
    private int afterRecharge;

    /**
     * The key AuditMode differs from the field only by its capital letter; Gson writes auditMode.
     */
    @JSONField(name = "AuditMode") //审核模式
    private int auditMode;

    /**
     * A capitalised field with no annotation: Gson writes and reads the key PromotionGuidance
     * exactly, capital P included.
     */
    private int PromotionGuidance;

    @JSONField(name = "payAheadvideoPath")
    private String payAheadvideoPath;

    /**
     * The key VipDisShowTime maps to a lower-case field. The initialiser equals the int default,
     * so a payload without the key leaves 0.
     */
    @JSONField(name = "VipDisShowTime")
    private int vipDisShowTime = 0;

    /**
     * Key VipDisVisible; defaults to false when the payload omits it, and is read through
     * isVipDisVisible.
     */
    @JSONField(name = "VipDisVisible")
    private boolean vipDisVisible = false; // 默认是false

    /**
     * Starts at 0 until the JSON supplies videoOrPicture.
     */
    @JSONField(name = "videoOrPicture")
    private int videoOrPicture = 0;

    @JSONField(name = "azure")
    private String azure;

    @JSONField(name = "bdyy")
    private String bdyy;

    /**
     * No annotation, so Gson uses the name callNumber unchanged.
     */
    private String callNumber;

    private String rechargeTopText;   //充值界面的顶部字段
    /**
     * The key ServiceContact is capitalised while the field is not, so Gson saves it as
     * serviceContact.
     */
    @JSONField(name = "ServiceContact")
    private String serviceContact;

    /**
     * The key and field are both DialogOrPayPage, so fastjson and Gson agree on it.
     */
    @JSONField(name = "DialogOrPayPage")
    private int DialogOrPayPage;

    /**
     * No annotation; Gson uses the capitalised name AiVoiceGuideSoundUrl.
     */
    private String AiVoiceGuideSoundUrl;


    /**
     * The guide switches from here to wordToLanguageGuide all carry annotations whose keys match
     * their field names exactly.
     */
    @JSONField(name = "GuidePromotion")
    private int GuidePromotion;

    @JSONField(name = "AiTextToVoiceGuide")
    private int AiTextToVoiceGuide;

    @JSONField(name = "AiVoiceChangerGuide")
    private int AiVoiceChangerGuide;

    @JSONField(name = "voiceEffectsGuide")
    private int voiceEffectsGuide;

    @JSONField(name = "wordToLanguageGuide")
    private int wordToLanguageGuide;

    /**
     * No annotation; stored by Gson as addFriendBttomText, spelling as written.
     */
    private String addFriendBttomText;

    private int adConfig;

    @JSONField(name = "adChannel")
    private int adChannel;

    /**
     * PurchaseWeekID, PurchaseYearID, DubUseTutorial and DubUseTutorialAr have no annotation, so
     * Gson uses these exact capitalised names.
     */
    private String PurchaseWeekID;

    @JSONField(name = "paymentType")
    private String paymentType;

    private String PurchaseYearID;

    private String DubUseTutorial;

    private String DubUseTutorialAr;

    /**
     * Kept as a String, while most switches in this class are int.
     */
    @JSONField(name = "membersAdFree")
    private String membersAdFree;

    /**
     * These counters and switches start at 0, so a payload lacking their keys leaves them at 0.
     */
    @JSONField(name = "showAllPlans")
    private int showAllPlans = 0;

    @JSONField(name = "paymentOffState")
    private int paymentOffState = 0;

    @JSONField(name = "functionAdsNumber")
    private int functionAdsNumber = 0;  //功能性广告的次数

    @JSONField(name = "ixmeLinAdsNumber")
    private int ixmeLinAdsNumber = 0;

    /**
     * The key FreeTriallTimes matches the capitalised field name, spelling included.
     */
    @JSONField(name = "FreeTriallTimes")
    private int FreeTriallTimes = 0;

    /**
     * These four fields have no annotation and start at 0. Gson saves them under their exact
     * names, including the capitalised SoundboardPay.
     */
    private int cloneRecordTime = 0;

    private int SoundboardPay = 0;

    private int ringtoneFakeWaitingSwitch = 0;

    private int appOpenAdSwitch = 0;


    public int getAdChannel() {
        return adChannel;
    }

    public int getAdConfig() {
        return adConfig;
    }

    public String getAddFriendBttomText() {
        return addFriendBttomText;
    }

    public int getAfterRecharge() {
        return afterRecharge;
    }

    public int getAiTextToVoiceGuide() {
        return AiTextToVoiceGuide;
    }

    public int getAiVoiceChangerGuide() {
        return AiVoiceChangerGuide;
    }

    public String getAiVoiceGuideSoundUrl() {
        return AiVoiceGuideSoundUrl;
    }

    public int getAuditMode() {
        return auditMode;
    }

    public String getAzure() {
        return azure;
    }

    public String getBdyy() {
        return bdyy;
    }

    /**
     * Returns bdyy unchanged, the same result as getBdyy.
     */
    public String getBdyyStr() {
        return bdyy;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public int getCloneRecordTime() {
        return cloneRecordTime;
    }

    public int getDialogOrPayPage() {
        return DialogOrPayPage;
    }

    public String getDubUseTutorial() {
        return DubUseTutorial;
    }

    public String getDubUseTutorialAr() {
        return DubUseTutorialAr;
    }

    public int getFreeTriallTimes() {
        return FreeTriallTimes;
    }

    public int getFunctionAdsNumber() {
        return functionAdsNumber;
    }

    public int getGuidePromotion() {
        return GuidePromotion;
    }

    public String getHomeEffects() {
        return homeEffects;
    }

    public String getHomeFavorite() {
        return homeFavorite;
    }

    /**
     * The only getter here that replaces null with an empty string; callers of the other String
     * getters must handle null themselves.
     */
    public String getHomePageTip() {
        if (homePageTip == null) {
            return "";
        }
        return homePageTip;
    }

    public String getHomeSynthesize() {
        return homeSynthesize;
    }

    public String getHomeUseTutorialUrl() {
        return homeUseTutorialUrl;
    }

    /**
     * Reads the field that fastjson binds from the Stamps key.
     */
    public int getIsStampsShow() {
        return isStampsShow;
    }

    public String getMembersAdFree() {
        return membersAdFree;
    }

    public String getPayAheadvideoPath() {
        return payAheadvideoPath;
    }

    public String getPayDialogSrc() {
        return payDialogSrc;
    }

    public int getPaymentOffState() {
        return paymentOffState;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public int getPromotionGuidance() {
        return PromotionGuidance;
    }

    public String getPurchaseWeekID() {
        return PurchaseWeekID;
    }

    public String getPurchaseYearID() {
        return PurchaseYearID;
    }

    public String getRechargeTopText() {
        return rechargeTopText;
    }

    public String getServiceContact() {
        return serviceContact;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getShowAllPlans() {
        return showAllPlans;
    }

    /**
     * ShowPromotionPage is declared at the end of the class; a method may use a field declared
     * later in the same class.
     */
    public int getShowPromotionPage() {
        return ShowPromotionPage;
    }

    public int getSoundboardPay() {
        return SoundboardPay;
    }

    public int getRingtoneFakeWaitingSwitch() {
        return ringtoneFakeWaitingSwitch;
    }

    public void setRingtoneFakeWaitingSwitch(int ringtoneFakeWaitingSwitch) {
        this.ringtoneFakeWaitingSwitch = ringtoneFakeWaitingSwitch;
    }

    public int getAppOpenAdSwitch() {
        return appOpenAdSwitch;
    }

    public void setAppOpenAdSwitch(int appOpenAdSwitch) {
        this.appOpenAdSwitch = appOpenAdSwitch;
    }

    public int getUiType() {
        return uiType;
    }

    public int getVideoOrPicture() {
        return videoOrPicture;
    }

    public int getVipDisShowTime() {
        return vipDisShowTime;
    }

    public int getVoiceEffectsGuide() {
        return voiceEffectsGuide;
    }

    public int getIxmeLinAdsNumber() {
        return ixmeLinAdsNumber;
    }

    public int getWordToLanguageGuide() {
        return wordToLanguageGuide;
    }

    public boolean isVipDisVisible() {
        return vipDisVisible;
    }

    public void setAdChannel(int adChannel) {
        this.adChannel = adChannel;
    }

    public void setAdConfig(int adConfig) {
        this.adConfig = adConfig;
    }

    public void setAddFriendBttomText(String addFriendBttomText) {
        this.addFriendBttomText = addFriendBttomText;
    }

    public void setAfterRecharge(int afterRecharge) {
        this.afterRecharge = afterRecharge;
    }

    public void setAiTextToVoiceGuide(int aiTextToVoiceGuide) {
        AiTextToVoiceGuide = aiTextToVoiceGuide;
    }

    public void setAiVoiceChangerGuide(int aiVoiceChangerGuide) {
        AiVoiceChangerGuide = aiVoiceChangerGuide;
    }

    public void setAiVoiceGuideSoundUrl(String aiVoiceGuideSoundUrl) {
        AiVoiceGuideSoundUrl = aiVoiceGuideSoundUrl;
    }

    public void setAuditMode(int auditMode) {
        this.auditMode = auditMode;
    }

    public void setAzure(String azure) {
        this.azure = azure;
    }

    public void setBdyy(String bdyy) {
        this.bdyy = bdyy;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public void setCloneRecordTime(int cloneRecordTime) {
        this.cloneRecordTime = cloneRecordTime;
    }

    public void setDialogOrPayPage(int dialogOrPayPage) {
        DialogOrPayPage = dialogOrPayPage;
    }

    public void setDubUseTutorial(String dubUseTutorial) {
        DubUseTutorial = dubUseTutorial;
    }

    public void setDubUseTutorialAr(String dubUseTutorialAr) {
        DubUseTutorialAr = dubUseTutorialAr;
    }

    public void setFreeTriallTimes(int freeTriallTimes) {
        FreeTriallTimes = freeTriallTimes;
    }

    public void setFunctionAdsNumber(int functionAdsNumber) {
        this.functionAdsNumber = functionAdsNumber;
    }

    public void setGuidePromotion(int guidePromotion) {
        GuidePromotion = guidePromotion;
    }

    public void setHomeEffects(String homeEffects) {
        this.homeEffects = homeEffects;
    }

    public void setHomeFavorite(String homeFavorite) {
        this.homeFavorite = homeFavorite;
    }

    public void setHomePageTip(String homePageTip) {
        this.homePageTip = homePageTip;
    }

    public void setHomeSynthesize(String homeSynthesize) {
        this.homeSynthesize = homeSynthesize;
    }

    public void setHomeUseTutorialUrl(String homeUseTutorialUrl) {
        this.homeUseTutorialUrl = homeUseTutorialUrl;
    }

    public void setIsStampsShow(int isStampsShow) {
        this.isStampsShow = isStampsShow;
    }

    public void setMembersAdFree(String membersAdFree) {
        this.membersAdFree = membersAdFree;
    }

    public void setPayAheadvideoPath(String payAheadvideoPath) {
        this.payAheadvideoPath = payAheadvideoPath;
    }

    public void setPayDialogSrc(String payDialogSrc) {
        this.payDialogSrc = payDialogSrc;
    }

    public void setPaymentOffState(int paymentOffState) {
        this.paymentOffState = paymentOffState;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPromotionGuidance(int promotionGuidance) {
        PromotionGuidance = promotionGuidance;
    }

    public void setPurchaseWeekID(String purchaseWeekID) {
        PurchaseWeekID = purchaseWeekID;
    }

    public void setPurchaseYearID(String purchaseYearID) {
        PurchaseYearID = purchaseYearID;
    }

    public void setRechargeTopText(String rechargeTopText) {
        this.rechargeTopText = rechargeTopText;
    }

    public void setServiceContact(String serviceContact) {
        this.serviceContact = serviceContact;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShowAllPlans(int showAllPlans) {
        this.showAllPlans = showAllPlans;
    }

    public void setShowPromotionPage(int showPromotionPage) {
        ShowPromotionPage = showPromotionPage;
    }

    public void setSoundboardPay(int soundboardPay) {
        SoundboardPay = soundboardPay;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public void setVideoOrPicture(int videoOrPicture) {
        this.videoOrPicture = videoOrPicture;
    }

    public void setVipDisShowTime(int vipDisShowTime) {
        this.vipDisShowTime = vipDisShowTime;
    }

    public void setVipDisVisible(boolean vipDisVisible) {
        this.vipDisVisible = vipDisVisible;
    }

    public void setVoiceEffectsGuide(int voiceEffectsGuide) {
        this.voiceEffectsGuide = voiceEffectsGuide;
    }

    public void setIxmeLinAdsNumber(int ixmeLinAdsNumber) {
        this.ixmeLinAdsNumber = ixmeLinAdsNumber;
    }

    public void setWordToLanguageGuide(int wordToLanguageGuide) {
        this.wordToLanguageGuide = wordToLanguageGuide;
    }

    /**
     * Declared after the methods but bound like any other field. With no annotation, Gson uses the
     * name ShowPromotionPage.
     */
    private int ShowPromotionPage;

}
