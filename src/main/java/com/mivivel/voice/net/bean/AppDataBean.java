package com.mivivel.voice.net.bean;

/**
 * Plain holder with public fields and no accessors. Every String starts null and every int starts
 * 0 until the caller fills it.
 */
public class AppDataBean extends BaseJson
{
    public String AppName;         // 应用名称
    public int SupportGoogle;     // 是否连接谷歌应用商店
    public String AppPackageName;  // 应用包名
    public String AppVersionName;  // 应用版本号
    public String SystemModel;     // 系统型号
    public int SDKVersion;        // SDK版本值
    public String SDKIncremental;  // SDK构建日期
    public String IMEI;            // IMEI
    public String AndroidId;       // AndroidId
    public String OAID;            // OAID
    public String ChannelName;     // 渠道包名
    public String UUID;            // 用户UUID
    public String MacAddress;      // Mac地址
    public int APNType;           // 网络类型
    public String UserAgent;       // UA
    public String AdSdKid;         // 聚合广告ID
}
