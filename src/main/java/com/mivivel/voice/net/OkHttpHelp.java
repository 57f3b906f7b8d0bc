/*
 * Sets up the shared OkHttpClient inside HttpRequestFactory and sends encrypted POST requests
 * through its request builders. initOkHttp installs the client with 35-second timeouts and a
 * cookie jar, and getHttpClient and cancelAll work on that same factory. Each send first checks
 * connectivity through hasNet, then wraps the data with this class's getLastUrl, which reads
 * device values cached in AppDataHolder. The token variants add an Authorization header from
 * AppConfig's TokenBean. Every request is built with retryCount(2), the vapi header and the device
 * User-Agent.
 */
package com.mivivel.voice.net;

import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.net.bean.TokenBean;
import com.mivivel.voice.utils.AppDataHolder;
import com.mivivel.voice.utils.DeviceInfoUtils;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.mivivel.voice.utils.NetworkUtils2;
import com.mivivel.voice.utils.LocaleUtils;

import app.cache.MapListCache;

import app.request.PlainRequestBuilder;

import http.HttpRequestFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;

import util.ResourceUtils;

import interceptor.LoggingInterceptor;

public class OkHttpHelp {

    /**
     * 35 * 1000 = 35000 ms, used for the connect, read and write timeouts alike.
     */
    private static final long TIME = 35 * 1000;

    /**
     * Cancels every request held by the factory, tagged or not.
     */
    public static void cancelAll(){
        HttpRequestFactory.getInstance().cancelAll();
    }

    public static OkHttpClient getHttpClient(){
        return HttpRequestFactory.getInstance().getClient();
    }

    /**
     * Same envelope as NetWork.getLastUrl, but most fields come from AppDataHolder's cached values
     * rather than live lookups. It also adds sg, adsdkid, adsdktype, lanfull and lcc.
     */
    public static String getLastUrl(String data) {
        try {
            Map<String, String> map = new HashMap<>();
            Map<String, Object> queryMap = new HashMap<>();
            queryMap.put("av", AppDataHolder.getAppData().AppVersionName);
            queryMap.put("bundleid", AppDataHolder.getAppData().AppPackageName);
            queryMap.put("oaid", AppDataHolder.getAppData().OAID);
            queryMap.put("imei", AppDataHolder.getAppData().IMEI);
            queryMap.put("mac", AppDataHolder.getAppData().MacAddress);
            queryMap.put("ai", AppDataHolder.getAppData().AndroidId);
            queryMap.put("gaid", DeviceInfoUtils.gaid);
            queryMap.put("locale", DeviceInfoUtils.getLanguage());
            queryMap.put("sv", AppDataHolder.getAppData().SDKIncremental);
            queryMap.put("mt", AppDataHolder.getAppData().SystemModel);
            queryMap.put("pid", ResourceUtils.getString(R.string.pid));
            queryMap.put("ns", AppDataHolder.getAppData().APNType);
            queryMap.put("c", AppDataHolder.getAppData().ChannelName);
            // Seconds since the epoch via integer division, e.g. 90500 ms gives 90.
            queryMap.put("ts", System.currentTimeMillis() / 1000);
            queryMap.put("n", AppDataHolder.getAppData().AppName);
            queryMap.put("sg", AppDataHolder.getAppData().SupportGoogle);
            queryMap.put("adsdkid", AppDataHolder.getAppData().AdSdKid);
            queryMap.put("adsdktype", 1);
            queryMap.put("lanfull", LocaleUtils.getLanguageTag());
            queryMap.put("lcc", LocaleUtils.getCountryCode());
            map.put("data", data);
            map.put("query", JSON.toJSONString(queryMap));
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("data", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(JSON.toJSONString(map), DesCryptoUtils.getKey())));
            return JSON.toJSONString(dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when anything throws, so the request body is then empty.
        return "";
    }

    public static void initOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIME, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIME, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIME, TimeUnit.MILLISECONDS);
        // Cookies are handled through a LoggingInterceptor over a MapListCache.
        builder.cookieJar(new LoggingInterceptor(new MapListCache()));
        // The factory is bound to the application context and keeps this client, which
        // getHttpClient then returns.
        HttpRequestFactory.getInstance().init(MainApplication.getInstance()).setClient(builder.build());
    }

    /**
     * The token flag picks the variant that adds the Authorization header.
     */
    public static void postOkHttp(String url, String data, boolean token, BaseCallback callback) {
        if (token) {
            postOkUserHttp(url, data, callback);
        } else {
            postOkHttp(url, data, callback);
        }
    }

    /**
     * When offline, calls callback.onError(null), skipped for a null callback, and returns false.
     * Every sender returns at that point, so no request is built.
     */
    public static boolean hasNet(BaseCallback callback) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            if (Helper.isNotNull(callback)) {
                callback.onError(null);
            }
            return false;
        }
        return true;
    }

    /**
     * Sends without any Authorization header, with the wrapped payload set through url().
     */
    public static void postOkHttp(String url, String data, BaseCallback callback) {
        if (!hasNet(callback)) {
            return;
        }
        String urlStr = getLastUrl(data);
        PlainRequestBuilder<String> builder = HttpRequestFactory.newRequest(url);
        builder.retryCount(2)
                .header("vapi", "1")
                .header("User-Agent", DeviceInfoUtils.getUserAgent())
                .url(urlStr)
                .execute(callback);
    }

    /**
     * Untagged form: the tag is null, so only cancelAll can cancel it.
     */
    public static void postOkUserHttpForJson(String url, String data, BaseCallback callback) {
        postOkUserHttpForJsonWithTag(url, data, null, callback);
    }

    /** postOkUserHttpForJson with a tag on the request, so HttpRequestFactory.cancelTag can cancel it. */
    public static void postOkUserHttpForJsonWithTag(String url, String data, Object tag, BaseCallback callback) {
        if (!hasNet(callback)) {
            return;
        }
        // The Authorization header is always added, as "" unless the stored TokenBean has both a
        // non-empty type and a non-empty token.
        String headers = "";
        String urlStr = getLastUrl(data);
        TokenBean tokenBean = AppConfig.getToken();
        if (Helper.isNotNull(tokenBean)
                && !TextUtils.isEmpty(tokenBean.getTokenType())
                && !TextUtils.isEmpty(tokenBean.getAccessToken())) {
            headers = tokenBean.getTokenType() + " " + tokenBean.getAccessToken();
        }
        PlainRequestBuilder<String> builder = HttpRequestFactory.newRequest(url);
        builder.retryCount(2)
                .tag(tag)
                .header("Authorization", headers)
                .header("vapi", "1")
                .header("User-Agent", DeviceInfoUtils.getUserAgent())
                .jsonUrl(urlStr)
                .execute(callback);
    }

    /**
     * Same as the JSON variant, but it sets the payload with url() instead of jsonUrl() and takes
     * no tag.
     */
    public static void postOkUserHttp(String url, String data, BaseCallback callback) {
        if (!hasNet(callback)) {
            return;
        }
        String headers = "";
        String urlStr = getLastUrl(data);
        TokenBean tokenBean = AppConfig.getToken();
        if (Helper.isNotNull(tokenBean)
                && !TextUtils.isEmpty(tokenBean.getTokenType())
                && !TextUtils.isEmpty(tokenBean.getAccessToken())) {
            headers = tokenBean.getTokenType() + " " + tokenBean.getAccessToken();
        }
        PlainRequestBuilder<String> builder = HttpRequestFactory.newRequest(url);
        builder.retryCount(2)
                .header("Authorization", headers)
                .header("vapi", "1")
                .header("User-Agent", DeviceInfoUtils.getUserAgent())
                .url(urlStr)
                .execute(callback);
    }
}
