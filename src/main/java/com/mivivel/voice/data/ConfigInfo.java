/*
 * Holds the app's remote configuration in one lazily created shared instance and answers feature,
 * guide, payment and ad questions from it. A caller hands a ConfigItem to setConfigItem, which
 * also decrypts two credential blobs with a key derived from the current user ID and passes a
 * nonzero ad setting to MembershipManager. Until a ConfigItem is stored, each getter that reads it
 * returns a fixed default instead of failing, so callers can query before configuration arrives.
 * The decrypted credentials live in this instance's fields, and the speech pair is also copied
 * into SessionUtils.
 */
package com.mivivel.voice.data;

import com.mivivel.voice.data.items.ConfigItem;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.mivivel.voice.utils.SessionUtils;

import account.AccountStore;

import membership.MembershipManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 应用配置信息
 */
public class ConfigInfo {

    /**
     * 应用的当前模式
     */
    public enum AppMode {
        /**
         * Returned when there is no config, or when afterRecharge is neither 1 nor 2.
         */
        MODE_FREE,
        /**
         * Returned when afterRecharge is 1.
         */
        MODE_VIP_AND_AD,
        /**
         * Returned when afterRecharge is 2.
         */
        MODE_ONLY_VIP
    }

    private static final String TAG = "ConfigInfo";
    /**
     * Built by the first getInstance call and then shared by every caller.
     */
    private static ConfigInfo sInstance;

    /**
     * Null until setConfigItem runs. Every getter backed by it checks for null and returns its
     * default in that case.
     */
    private ConfigItem configItem;

    /**
     * Set by setAzure from the decrypted JSON or directly by setMicroSpeechKey; null until one of
     * them runs.
     */
    private String microSpeechKey;

    private String microServiceRegion;

    /**
     * appId, apiKey and secretKey are assigned only by setBD and stay null if its decryption or
     * parsing fails.
     */
    private String appId;

    private String apiKey;

    private String secretKey;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each creating one.
     */
    public static ConfigInfo getInstance() {
        if (sInstance == null) {
            synchronized (ConfigInfo.class) {
                if (sInstance == null) {
                    sInstance = new ConfigInfo();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置配置数据项
     */
    public void setConfigItem(ConfigItem configItem) {
        // Assigned before setBD and setAzure run, because both read their encrypted strings from
        // configItem.
        this.configItem = configItem;
        setBD();
        setAzure();
        // An ad config of 0 is skipped, so MembershipManager keeps whatever value it already held.
        if (configItem.getAdConfig() != 0) {
            MembershipManager.getInstance().setAdConfig(configItem.getAdConfig());
        }
    }

    public AppMode getAppMode() {
        if (configItem == null) {
            return AppMode.MODE_FREE;
        }
        // Example: afterRecharge 2 gives MODE_ONLY_VIP, while 0, 3 or any other value falls
        // through to MODE_FREE.
        switch (configItem.getAfterRecharge()) {
            case 1:
                return AppMode.MODE_VIP_AND_AD;
            case 2:
                return AppMode.MODE_ONLY_VIP;
            default:
                break;
        }

        return AppMode.MODE_FREE;
    }

    /**
     * 获取支付方式的配置字符串
     */
    public String getPaymentTypeConfigString() {
        if (configItem == null) {
            return null;
        }

        return configItem.getPaymentType();
    }

    /**
     * 获取首页标语数据源（文本：标语）
     */
    public String getHomePageTip() {
        if (configItem == null) {
            return "";
        }
        return configItem.getHomePageTip();
    }

    /**
     * 获取广告播放次数
     */
    public int getFunctionAdsNumber() {
        // Always 0, whether or not config is present; configItem is not read.
        return 0;
    }

    public void setMicroSpeechKey(String microSpeechKey) {
        this.microSpeechKey = microSpeechKey;
    }

    public void setMicroServiceRegion(String microServiceRegion) {
        this.microServiceRegion = microServiceRegion;
    }

    //获取声优片单广告播放次数
    public int getVoicePackagAdsNumber() {
        // Likewise always 0, independent of config.
        return 0;
    }

    //获取语音助手词语翻译引导
    public int getWordToLanguage() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getWordToLanguageGuide();
        }
    }

    //获取AI文字转语音引导
    public int getAiTextToVoiceGuide() {
        // With no config this guide value defaults to 4, unlike most int getters here, which
        // default to 0.
        if (configItem == null) {
            return 4;
        } else {
            return configItem.getAiTextToVoiceGuide();
        }
    }


    //获取AI语音变声引导
    public int getAiVoiceChangerGuide() {
        if (configItem == null) {
            return 4;
        } else {
            return configItem.getAiVoiceChangerGuide();
        }
    }

    //获取AI语音引导音频链接
    public String getAiVoiceGuideSoundUrl() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getAiVoiceGuideSoundUrl();
        }
    }

    //获取首次推广引导
    public int getGuidePromotion() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getGuidePromotion();
        }
    }


    //获取会员优惠显示时间
    public int getVipDisShowTime() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getVipDisShowTime();
        }
    }

    //获取会员优惠是否显示
    public boolean getVipDisVisible() {
        if (configItem == null) {
            return false;
        } else {
            return configItem.isVipDisVisible();
        }
    }

    //获取首页音效引导
    public String getHomeEffects() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getHomeEffects();
        }
    }


    //获取首页我的收藏引导
    public String getHomeFavorite() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getHomeFavorite();
        }
    }


    //获取首页合成引导
    public String getHomeSynthesize() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getHomeSynthesize();
        }
    }

    //获取音效引导
    public int getVoiceEffectsGuide() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getVoiceEffectsGuide();
        }
    }

    //获取付费引导
    public int getPromotionGuidance() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getPromotionGuidance();
        }
    }

    //获取付费是否关闭
    public int getPaymentOffState() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getPaymentOffState();
        }
    }

    //获取引导视频
    public String getPayAheadvideoPathUrl() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getPayAheadvideoPath();
        }
    }

    //获取付费弹窗资源
    public String getPayDialogSrc() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getPayDialogSrc();
        }
    }

    //获取配音使用教程
    public String getDubUseTutorial() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getDubUseTutorial();
        }
    }

    public String getDubUseTutorialAr() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getDubUseTutorialAr();
        }
    }

    //获取首页使用教程引导视频链接
    public String getHomeUseTutorialUrl() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getHomeUseTutorialUrl();
        }
    }

    //判断显示视频还是图片
    public int getVideoOrPicture() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getVideoOrPicture();
        }
    }

    //判断是不是审核模式
    public boolean isAuditMode() {
        // No config counts as audit mode, which keeps shouldVipCaseOtherMode false. Once config
        // exists, only an auditMode of 1 means audit.
        if (configItem == null) {
            return true;
        } else {
            return configItem.getAuditMode() == 1;
        }
    }

    //判断是否获取到配置
    public boolean isValidConfigItem() {
        return configItem != null;
    }

    //获取免费试用次数
    public int getFreeTriallTimes() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getFreeTriallTimes();
        }
    }

    //获取会员免广告配置
    public String getMembersPermaneAdFree() {
        if (configItem == null) {
            return "";
        } else {
            return configItem.getMembersAdFree();
        }
    }

    //获取是付费为二级页或者弹窗推广
    public int getDialogOrPayPage() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getDialogOrPayPage();
        }
    }

    //限免克隆时间
    public int getCloneRecordTime() {
        if (configItem == null) {
            // Without config the clone record time defaults to 10.
            return 10;
        } else {
            return configItem.getCloneRecordTime();
        }
    }

    //由用户ID生成8位解密密钥
    public String getKey() {
        // Null user ID gives "". An ID of up to 8 characters is parsed as a long and zero-padded,
        // so "1234" becomes "00001234" and a non-numeric short ID makes parseLong throw. A longer
        // ID is cut to its first 8 characters, so "123456789012" becomes "12345678".
        return AccountStore.getUserId() != null ? AccountStore.getUserId().length() <= 8 ? String.format(Locale.UK, "%08d", Long.parseLong(AccountStore.getUserId()))
                : AccountStore.getUserId().substring(0, 8) : "";
    }

    public String getMicroSpeechKey() {
        return microSpeechKey;
    }

    public String getMicroServiceRegion() {
        return microServiceRegion;
    }

    public String setBD() {
        // Reads configItem without a null check. setConfigItem calls this only after assigning the
        // field.
        String bdyyStr = configItem.getBdyyStr();
        try {
            // Any decryption, JSON or missing-key failure is printed and swallowed. Fields
            // assigned before the failing key keep their new values: for example, a missing
            // secretKey leaves appId and apiKey updated.
            String desApId = DesCryptoUtils.decrypt(bdyyStr, getKey());
            JSONObject jsonObject = new JSONObject(desApId);
            appId = jsonObject.getString("appId");
            apiKey = jsonObject.getString("apiKey");
            secretKey = jsonObject.getString("secretKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the still-encrypted input, not the decrypted JSON.
        return bdyyStr;
    }

    public String setAzure() {
        String azure = configItem.getAzure();
        try {
            // Uses the same user-derived key as setBD, so both blobs depend on AccountStore
            // holding the right user ID at this point.
            String desApId = DesCryptoUtils.decrypt(azure, getKey());
            JSONObject jsonObject = new JSONObject(desApId);
            microServiceRegion = jsonObject.getString("microServiceRegion");
            microSpeechKey = jsonObject.getString("microSpeechKey");
            // SessionUtils is updated only after both values are read, so a parse failure leaves
            // it unchanged. microServiceRegion may still have been set in that case.
            SessionUtils.setSpeechKey(microSpeechKey);
            SessionUtils.setSpeechRegion(microServiceRegion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return azure;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    //获取音板付费配置
    public int getSoundboardPay() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getSoundboardPay();
        }
    }

    //获取铃声假等待开关
    public boolean getRingtoneFakeWaitingSwitch() {
        if (configItem == null) {
            return false;
        } else {
            // Only a value of 1 turns the switch on; any other number means off.
            return configItem.getRingtoneFakeWaitingSwitch() == 1;
        }
    }

    //获取开屏广告开关
    public int getAppOpenAdSwitch() {
        if (configItem == null) {
            return 0;
        } else {
            return configItem.getAppOpenAdSwitch();
        }
    }

    public boolean shouldVipCaseOtherMode() {
        // True only when the config enables a paid mode, the user is not VIP and the app is not in
        // audit mode. With no config, getAppMode gives MODE_FREE, so the result is false.
        return getAppMode() != AppMode.MODE_FREE && !AccountStore.isVip() && !isAuditMode();
    }

    //判断是否显示Stamps
    public boolean isShowStamps() {
        if (configItem == null) {
            return false;
        } else {
            // Stamps are shown only when the flag equals 1.
            return configItem.getIsStampsShow() == 1;
        }
    }

    //获取购买配置的周会员ID
    public String getPurchaseWeekID() {
        // Fixed product ID returned before config arrives. After that, the config value is passed
        // through as is, even if it is null.
        if (configItem == null)
            return "81";
        return configItem.getPurchaseWeekID();
    }

    //获取购买配置的年会员ID
    public String getPurchaseYearID() {
        if (configItem == null)
            return "83";
        return configItem.getPurchaseYearID();
    }

    public int getShowPromotionPage() {
        // Defaults to 1 without config, while getShowAllPlans defaults to 0.
        if (configItem == null)
            return 1;
        return configItem.getShowPromotionPage();
    }

    public int getShowAllPlans() {
        if (configItem == null)
            return 0;
        return configItem.getShowAllPlans();
    }

}
