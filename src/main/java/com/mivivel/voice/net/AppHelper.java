/*
 * Fills the shared app data holder with version, package, network, device identifier, OS, channel
 * and user-agent values read from DeviceInfoUtils.
 */
package com.mivivel.voice.net;

import com.mivivel.voice.utils.AppDataHolder;
import com.mivivel.voice.utils.DeviceInfoUtils;

/**
 * App 相关帮助类
 */
public class AppHelper {

    /**
     * 初始化 AppDataBean
     */
    public static void initAppDataBean() {
        // Every line fetches the holder again through getAppData and overwrites one field, so a
        // repeat call replaces all listed values with fresh readings.
        AppDataHolder.getAppData().AppVersionName = DeviceInfoUtils.getAppVersionName();
        AppDataHolder.getAppData().AppName = DeviceInfoUtils.getAppPackageName();
        AppDataHolder.getAppData().AppPackageName = DeviceInfoUtils.getAppPackageName();
        // The network type is captured at call time and stays as is until initAppDataBean runs
        // again.
        AppDataHolder.getAppData().APNType = DeviceInfoUtils.getNetworkType();
        AppDataHolder.getAppData().AndroidId = DeviceInfoUtils.getAndroidId();
        AppDataHolder.getAppData().SDKIncremental = DeviceInfoUtils.getOsVersion();
        AppDataHolder.getAppData().SystemModel = DeviceInfoUtils.getDeviceModel();
        AppDataHolder.getAppData().ChannelName = DeviceInfoUtils.getChannel();
        AppDataHolder.getAppData().IMEI = DeviceInfoUtils.getImei();
        AppDataHolder.getAppData().OAID = DeviceInfoUtils.getOaid();
        AppDataHolder.getAppData().MacAddress = DeviceInfoUtils.getMacAddress();
        AppDataHolder.getAppData().UUID = DeviceInfoUtils.getUdid();
        AppDataHolder.getAppData().SDKVersion = DeviceInfoUtils.getSdkVersion();
        AppDataHolder.getAppData().UserAgent = DeviceInfoUtils.getUserAgent();
        AppDataHolder.getAppData().SupportGoogle = DeviceInfoUtils.isGoogleServiceAvailable();
        AppDataHolder.getAppData().AdSdKid = DeviceInfoUtils.getEmptyString();
    }
}
