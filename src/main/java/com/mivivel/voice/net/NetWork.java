/*
 * Holds the server endpoint URLs built on ApiConfig.API_URL and the static helpers that call them.
 * Requests take one of two routes: a NetWorkTask queued on TaskExecutor (request,
 * requestWithTokenEncode, requestFileWithToken), or OkHttpHelp.postOkUserHttpForJson with a
 * BaseCallback that taskToBase builds from a TaskCallback. Plain bodies are wrapped by getLastUrl,
 * which bundles the caller's data with the device and app fields from getCustomerMap, encrypts the
 * bundle and places it under a "data" key. Login state is shared through AccountStore's user type
 * and access token and through AppConfig's saved TokenBean. requestUserInfo logs in first when no
 * token is stored, saves the new token, then calls itself again to fetch the profile.
 */
package com.mivivel.voice.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.voice.R;
import com.mivivel.voice.base.ActionCallback;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.bean.TokenBean;
import com.mivivel.voice.net.bean.UserBean;
import com.mivivel.voice.utils.DeviceInfoUtils;
import com.mivivel.voice.utils.DesCryptoUtils;
import com.mivivel.voice.utils.TimeFormatUtils;

import account.AccountStore;

import app.config.ApiConfig;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import task.TaskExecutor;

import util.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import params.MultipartBuilder;

public class NetWork {
    /**
     * Every endpoint below is this base plus a path, so changing ApiConfig.API_URL moves all of
     * them at once.
     */
    public static final String HTTP_HEADER = ApiConfig.API_URL;
    public static final String USER_LOGIN = HTTP_HEADER + "/User/login";
    public static final String USER_INFO = HTTP_HEADER + "/User/info";
    public static final String CHECK_UPDATE = HTTP_HEADER + "/config/update";
    public static final String CONFIG_INFO = HTTP_HEADER + "/config/ConfigInfo";
    public static final String RECHARGE_INFO = HTTP_HEADER + "/config/rechargeitemNew";
    /**
     * Same path as URL_UPLOAD_PAYINFO.
     */
    public static final String PAYMENT_INFO = HTTP_HEADER + "/order/googlepaynotify";
    public static final String PACKAGE_APPRECIATE = HTTP_HEADER + "/user/behavior";
    public static final String CATEGORY = HTTP_HEADER + "/voice/category";
    public static final String PACKAGE = HTTP_HEADER + "/voice/package";
    public static final String UPLOAD = HTTP_HEADER + "/voice/upload-audio";
    public static final String PACKAGE_APPRECIATE_STATUS = HTTP_HEADER + "/voice/live";
    public static final String AD_FREE = HTTP_HEADER + "/user/AdFreeTime";
    public static final String USER_INFRINGE = HTTP_HEADER + "/user/Question";
    public static final String URL_UPLOAD_PAYINFO = HTTP_HEADER + "/order/googlepaynotify";
    public static final String URL_UPLOAD_PAYINFO_SUB = HTTP_HEADER + "/order/googleSubscriptionPaynotify";
    public static final String URL_GET_ORDER = HTTP_HEADER + "/order/unifiedorder";
    public static final String URL_REPORT_TENJIN = HTTP_HEADER + "/advert/tenjinLog";
    public static final String USESCENECONFIG = HTTP_HEADER + "/config/useSceneConfig";
    public static final String ADVERTCHECKADEVENT = HTTP_HEADER + "/advert/check-ad-event";

    public static final String SOUNDMODEL_SOUND_STYLE = HTTP_HEADER + "/soundmodel/sound-style";// 声音样式
    public static final String SOUNDMODEL_SOUND_UPLOAD = HTTP_HEADER + "/soundmodel/sound-upload";// 声音模型上传
    public static final String SOUNDMODEL_SOUND_LIST = HTTP_HEADER + "/soundmodel/sound-list";// 声音列表
    public static final String SOUNDMODEL_SOUND_LAN = HTTP_HEADER + "/soundmodel/sound-lan";// 声音语言列表
    public static final String SM_FLOW_TRACK = HTTP_HEADER + "/voice/track/activate";
    public static final String SM_TRACK_CALLBACK = HTTP_HEADER + "/voice/track/activate-callback";
    public static final String VOICE_MUSIC = HTTP_HEADER + "/voice/music";
    public static final String JOKE_LIST = HTTP_HEADER + "/voice/joke";// 段子列表
    public static final String JOKE_LIST_TAG = HTTP_HEADER + "/voice/joke-tag";// 段子分类
    public static final String NEW_SOUND_STYLE = HTTP_HEADER + "/soundmodel/new-sound-style";// 声音样式
    public static final String SOUNDMODEL_SOUND_CHANGE = HTTP_HEADER + "/soundmodel/sound-change";// 声音转换
    public static final String SOUNDMODEL_NEW_SOUND_STYLE_UPDATE = HTTP_HEADER + "/soundmodel/new-sound-style-update";
    public static final String SOUNDMODEL_MODEL = HTTP_HEADER + "/soundmodel/model";//声音模型
    public static final String CONFIG_RESOURCECONFIG = HTTP_HEADER + "/config/resourceConfig";
    public static final String SOUNDMODEL_FEEDBACK = HTTP_HEADER + "/soundmodel/feedback";
    public static final String SOUNDMODEL_UPLOAD = HTTP_HEADER + "/soundmodel/upload";
    public static final String CATEGORY_CONSUMABLE = HTTP_HEADER + "/voice/category-consumable";
    public static final String TEMPLATE_CATEGORIES = HTTP_HEADER + "/soundmodel/template-categories";
    public static final String SOUNDMODEL_TEMPLATE = HTTP_HEADER + "/soundmodel/template";
    public static final String EMOTIONS_CATEGORIES = HTTP_HEADER + "/soundmodel/emotions-categories";
    public static final String SOUNDMODE_EMOTIONS = HTTP_HEADER + "/soundmodel/emotions";
    public static final String CONFIG_RECHARGEITEM_SCENE = HTTP_HEADER + "/config/rechargeitem-scene";
    public static final String MESSAGE_MUSIC = HTTP_HEADER + "/voice/music-message";
    public static final String NETPHONE_VIP_INF = HTTP_HEADER + "/netphone/vip-info";// 网络电话可拨打时长
    public static final String NETPHONE_RECORD = HTTP_HEADER + "/netphone/record";// 网络电话充值/通话记录
    public static final String SOUNDMODEL_MUSICGPT_SOUND_GENERATOR = HTTP_HEADER + "/soundmodel/musicgpt-sound-generator";// AI铃声生成
    public static final String CONFIG_RESOURCE_CONFIG_TYPE = HTTP_HEADER + "/config/resource-config-type";// 按type取资源配置
    public static final String CONFIG_PAID_FEATURE = HTTP_HEADER + "/config/paid-feature";// 付费功能配置


    /**
     * Maps the active connection to a code: 0 when there is no active network or its type is
     * neither Wi-Fi nor mobile, 1 for Wi-Fi, 4 for LTE when not roaming, 3 for HSDPA, UMTS or
     * EVDO_A when not roaming, and 2 for any other mobile case. For example, LTE while roaming
     * fails both roaming checks and returns 2.
     */
    public static int getAPNType() {
        int netType = 0;
        // The services are looked up through the BaseApplication instance, so this can run without
        // an Activity but needs the application to exist.
        ConnectivityManager connMgr = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int networkNType = networkInfo.getSubtype();
            TelephonyManager manager = (TelephonyManager)BaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // The roaming test means a roaming LTE or 3G link is reported in the lowest mobile
            // class.
            if (networkNType == TelephonyManager.NETWORK_TYPE_LTE && !manager.isNetworkRoaming()) {
                netType = 4;
            } else if ((networkNType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || networkNType == TelephonyManager.NETWORK_TYPE_UMTS
                    || networkNType == TelephonyManager.NETWORK_TYPE_EVDO_A) && !manager.isNetworkRoaming()) {
                netType = 3;
            } else {
                // Fallback value for every remaining mobile subtype and for roaming LTE or 3G
                // links.
                netType = 2;
                if (networkNType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkNType == TelephonyManager.NETWORK_TYPE_EDGE) {

                } else if (networkNType == TelephonyManager.NETWORK_TYPE_CDMA
                        && manager.isNetworkRoaming()) {
                }
            }
        }
        return netType;
    }

    /**
     * Builds a new map on each call, so "ts" (current time in seconds) and "ns" (getAPNType)
     * reflect the moment of the request, not app start.
     */
    public static Map<String, Object> getCustomerMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("av", DeviceInfoUtils.getAppVersionName());
        map.put("bundleid", DeviceInfoUtils.getBasePackageName());
        map.put("imei", DeviceInfoUtils.getImei());
        map.put("oaid", DeviceInfoUtils.getOaid());
        map.put("gaid", DeviceInfoUtils.gaid);
        map.put("locale", DeviceInfoUtils.getLanguage());
        map.put("mac", DeviceInfoUtils.getMacAddress());
        map.put("ai", DeviceInfoUtils.getAndroidId());
        map.put("sv", DeviceInfoUtils.getOsVersion());
        map.put("mt", DeviceInfoUtils.getDeviceModel());
        map.put("pid", DeviceInfoUtils.getPlatformCode());
        map.put("ns", getAPNType());
        map.put("c", DeviceInfoUtils.getChannel());
        map.put("ts", TimeFormatUtils.currentTimeSeconds());
        map.put("n", ResourceUtils.getString(R.string.app_name));
        return map;
    }

    /**
     * Sends without an auth header (null). The data is wrapped by getLastUrl before queuing, and
     * the result reaches callback through NetWorkTask.
     */
    public static void request(String baseUrl, String data, TaskCallback callback) {
        NetWorkTask task = new NetWorkTask(baseUrl, null, getLastUrl(data));
        task.setCallback(callback);
        TaskExecutor.getInstance().execute(task);
    }

    /**
     * Uses the OkHttpHelp route, which takes its Authorization header from AppConfig.getToken
     * rather than AccountStore, and which wraps data with OkHttpHelp.getLastUrl.
     */
    public static void requestWithToken(String baseUrl, String data, TaskCallback callback) {
        BaseCallback baseCallback = taskToBase(callback);
        OkHttpHelp.postOkUserHttpForJson(baseUrl, data, baseCallback);
    }

    /**
     * Needs both user type and access token in AccountStore. Without them, callback.onFailed gets
     * message "401", the same text taskToBase gives a server 401, so callers can handle both
     * alike. If encryption throws, the stack trace is printed and no callback fires.
     */
    public static void requestWithTokenEncode(String baseUrl, String requestParams, TaskCallback callback) {
        String userType = AccountStore.getUserType();
        String token = AccountStore.getAccessToken();
        // length() is called directly on both values, and an empty string counts as logged out.
        if (userType.length() > 0 && token.length() > 0) {
            try {
                // Header value is "<tokenType> <accessToken>". For example, type "Bearer" and
                // token "abc" give "Bearer abc".
                String header = userType + " " + token;
                // Parameters are encrypted under the formatted user id as key, then the {"data":
                // ...} JSON is wrapped again by getLastUrl with the shared key, so the payload is
                // encrypted twice.
                String s = DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(requestParams, AccountStore.getFormattedUserId()));
                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("data", s);
                NetWorkTask task = new NetWorkTask(baseUrl, header, getLastUrl(JSON.toJSONString(dataMap)));
                task.setCallback(callback);
                TaskExecutor.getInstance().execute(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            callback.onFailed(new Exception(String.valueOf(401)));
        }
    }

    /**
     * Posts an empty body to USER_LOGIN. OkHttpHelp adds any stored token header, and the reply
     * reaches callback through taskToBase.
     */
    public static void login(TaskCallback<BaseItem> callback) {
        new JSONObject().toString();
        BaseCallback baseCallback = taskToBase(callback);
        Log.e("TAG", "requestUserInfo: login");
        OkHttpHelp.postOkUserHttpForJson(USER_LOGIN, "", baseCallback);
    }

    /**
     * Fetches the profile into AccountStore and runs callBack once it is stored. With no token, it
     * logs in first, and the login callback re-enters this method.
     */
    public static void requestUserInfo(ActionCallback callBack) {
        TaskCallback loginCallback = new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // An error code of -1 only shows a toast. No token is saved and callBack never
                // runs.
                if (result.getError() == -1) {
                    ToastUtils.showShort("net_not_good");
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result.getData());
                    // The token goes to both stores because the two request routes read different
                    // ones: OkHttpHelp uses AppConfig, while the AccountStore check below and
                    // NetWorkTask callers use AccountStore.
                    AppConfig.saveToken(JSON.parseObject(result.getData(), TokenBean.class));
                    AccountStore.setAccessToken(obj.getString("accessToken"));
                    AccountStore.setUserType(obj.getString("tokenType"));
                    // AccountStore now holds both values, so this call takes the USER_INFO branch.
                    // If accessToken or tokenType is missing from the reply, getString throws
                    // first and the chain stops.
                    requestUserInfo(callBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {

            }
        };
        // The profile request sends an empty JSON object "{}" as its data.
        String data = new JSONObject().toString();
        String userType = AccountStore.getUserType();
        String token = AccountStore.getAccessToken();
        if (userType.length() > 0 && token.length() > 0) {
            TaskCallback callback = new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem result) {
                    // Error 0 means success. callBack runs only after every field is stored, and a
                    // missing field throws JSONException, which skips it.
                    if (result.getError() == 0) {
                        try {
                            JSONObject obj = new JSONObject(result.getData());
                            AccountStore.setUserName(obj.getString("UserName"));
                            AccountStore.setUserId(obj.getString("userId"));
                            AccountStore.setVipExpiry(obj.getLong("expireTime"));
                            AccountStore.saveUserBean(JSON.parseObject(result.getData(), UserBean.class));
                            Log.e("TIME", "onSuccess: "+ obj.getLong("expireTime")+AccountStore.isVip());
                            if (callBack != null) {
                                callBack.onAction();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (result.getError() == 1) {
                        ToastUtils.showLong("error");
                        login(loginCallback);
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // taskToBase turns an HTTP 401 into the message "401", which clears the
                    // account through AccountStore.logout.
                    if (String.valueOf(401).equals(e.getMessage())) {
                        AccountStore.logout(null);
                    }
                }
            };
            requestWithToken(USER_INFO, data, callback);
        } else {
            // No stored token, so log in first. loginCallback continues to the profile request on
            // success.
            login(loginCallback);
        }
    }

    /**
     * Posts an empty body to CONFIG_INFO, with the Authorization header if a token is stored.
     */
    public static void getConfig(TaskCallback<BaseItem> callback) {
        BaseCallback baseCallback = taskToBase(callback);
        OkHttpHelp.postOkUserHttpForJson(CONFIG_INFO, "", baseCallback);
    }

    /**
     * Same token rule as requestWithTokenEncode. It adds a "query" part to the caller's builder,
     * so the passed MultipartBuilder is changed, and then queues the task in upload mode.
     */
    public static void requestFileWithToken(String baseUrl, MultipartBuilder httpParams, TaskCallback callback) {
        String userType = AccountStore.getUserType();
        String token = AccountStore.getAccessToken();
        if (userType.length() > 0 && token.length() > 0) {
            try {
                String header = userType + " " + token;
                // Only the getCustomerMap fields are encrypted here, using the shared key. The
                // other multipart parts go as the caller added them.
                httpParams.add("query", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(JSON.toJSONString(getCustomerMap()), DesCryptoUtils.getKey())));
                NetWorkTask task = new NetWorkTask(baseUrl, header, httpParams);
                task.setCallback(callback);
                TaskExecutor.getInstance().execute(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            callback.onFailed(new Exception(String.valueOf(401)));
        }
    }

    /**
     * Shortcut for getLastUrl(data, false).
     */
    public static String getLastUrl(String data) {
        return getLastUrl(data, false);
    }

    /**
     * Builds {"data": data, "query": <customer map as JSON text>}, serializes it, encrypts it with
     * DesCryptoUtils.getKey, converts the bytes with bytesToHex and returns {"data": "<hex>"}. For
     * data "{}", the inner "query" value is itself a JSON string nested as a string field.
     */
    public static String getLastUrl(String data, boolean isAuth) {
        try {
            Map<String, String> map = new HashMap<>();
            Map<String, Object> queryMap = getCustomerMap();
            map.put("data", data);
            map.put("query", JSON.toJSONString(queryMap));
            Map<String, String> dataMap = new HashMap<>();
            dataMap.put("data", DesCryptoUtils.bytesToHex(DesCryptoUtils.encrypt(JSON.toJSONString(map), DesCryptoUtils.getKey())));
            return JSON.toJSONString(dataMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception yields "", so the request then goes out with an empty body instead of
        // failing.
        return "";
    }

    /**
     * Adapts a TaskCallback to OkHttpHelp's BaseCallback. A 401 becomes the message "401", which
     * callers compare with String.valueOf(401). For any other code the number is dropped and only
     * the result text is passed on.
     */
    public static BaseCallback taskToBase(final TaskCallback<BaseItem> callback) {
        BaseCallback.BaseInterface net = new BaseCallback.BaseInterface() {
            @Override
            public void onError(int code, String result) {
                Exception e = new Exception(code == 401 ? String.valueOf(code) : result);
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(BaseItem result) {
                callback.onSuccess(result);
            }
        };
        return new BaseCallback(net);
    }
}
