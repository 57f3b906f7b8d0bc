/*
 * Holds one paid-feature entry, filled and written by fastjson through JSONField names that match
 * the JSON keys. PaidFeatureConfigManager stores lists of it. PaidFeatureGate reads its
 * featureFrom, featureTo and showTime to choose where to send the user.
 */
package com.mivivel.voice.business.payment.paidfeature;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 付费功能配置
 */
public class PaidFeatureConfig {
    @JSONField(name = "appVersion")
    private String appVersion;

    @JSONField(name = "countryCode")
    private String countryCode;

    @JSONField(name = "createTime")
    private String createTime;

    /**
     * Comma-separated feature names. PaidFeatureGate trims each piece and also accepts "all" as a
     * fallback match.
     */
    @JSONField(name = "featureFrom")
    private String featureFrom;

    /**
     * Expected to equal one of the TARGET_ strings in PaidFeatureGate; any other value falls back
     * to the default member page.
     */
    @JSONField(name = "featureTo")
    private String featureTo;

    @JSONField(name = "id")
    private int id;

    /**
     * Read only for the two activity targets, where a negative value is raised to 0.
     */
    @JSONField(name = "showTime")
    private int showTime;

    @JSONField(name = "status")
    private int status;

    @JSONField(name = "updateTime")
    private String updateTime;

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFeatureFrom() {
        return featureFrom;
    }

    public String getFeatureTo() {
        return featureTo;
    }

    public int getId() {
        return id;
    }

    public int getShowTime() {
        return showTime;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFeatureFrom(String featureFrom) {
        this.featureFrom = featureFrom;
    }

    public void setFeatureTo(String featureTo) {
        this.featureTo = featureTo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
