/*
 * Builds device-rich event payloads and sends them to the backend's event-log and install
 * endpoints, and forwards server-approved attribution events to Singular. buildEventPayload
 * produces the JSON body that logEvent, postEvent and postInstallEvent send. reportStatus posts an
 * advert check, reads the server's verdict and, for the COMMON channel, reports register, order or
 * purchase to Singular through the report* helpers. It then sends a follow-up check through
 * requestAdvertCheck carrying the outcome. Network results are handled asynchronously in
 * callbacks, so none of these methods returns the server's answer to its caller.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import account.AccountStore;

import com.alibaba.fastjson.TypeReference;

import app.callback.StringCallback;
import http.HttpRequestFactory;
import http.HttpResponse;

import com.android.billingclient.api.Purchase;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.NetWorkInterface;
import com.mivivel.voice.net.OkHttpHelp;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import app.config.ApiConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;

public class AnalyticsUtils {
    public static String lastEvent = null;

    /**
     * Serializes one event as {event_id, event_data, device}, where the device map also holds a
     * nested "analysis" map of environment checks. Every field is read fresh on each call, so the
     * cost grows with the number of DeviceUtils probes below.
     */
    public static String buildEventPayload(String eventId, String ad_event_id, String eventTime, String eventNumber, String eventType, String description) {
        Context context = MainApplication.getApp().getBaseContext();

        Map<String, Object> map = new HashMap<>();
        Map<String, Object> map_event = new HashMap<>();
        Map<String, Object> map_device = new HashMap<>();
        Map<String, Object> map_analysis = new HashMap<>();

        // event data
        map_event.put("ad_id", ad_event_id);
        map_event.put("ad_time", eventTime);
        map_event.put("ad_count", eventNumber);
        map_event.put("position_id", eventType);
        map_event.put("description", description);

        // device
        map_device.put("client_id", DeviceInfoUtils.getUdid());
        map_device.put("imei", DeviceInfoUtils.getImei());
        map_device.put("oaid", DeviceInfoUtils.getOaid());
        map_device.put("android_id", DeviceInfoUtils.getAndroidId());
        map_device.put("mac", DeviceInfoUtils.getMacAddress());
        map_device.put("sys_version_code", DeviceInfoUtils.getSdkVersion());
        map_device.put("sys_version_name", DeviceInfoUtils.getOsVersion());
        map_device.put("machine", DeviceInfoUtils.getDeviceModel());
        map_device.put("brand", android.os.Build.BRAND);
        map_device.put("channel", DeviceInfoUtils.getChannel());
        map_device.put("app_version", DeviceInfoUtils.getAppVersionName());
        map_device.put("app_package", DeviceInfoUtils.getAppPackageName());
        map_device.put("app_name", StringUtils.getString(R.string.app_name));
        // product_id is a fixed "1" for every payload.
        map_device.put("product_id", "1");
        map_device.put("ua", DeviceInfoUtils.getUserAgent());
        map_device.put("gaid", DeviceInfoUtils.gaid);
        // The network field joins the APN type and the operator type with an underscore.
        map_device.put("network", NetWork.getAPNType() + "_" + DeviceInfoUtils.getOperatorType());

        // analysis
        map_analysis.put("aliLastModified", DeviceUtils.getAlipayCacheSize(context));
        map_analysis.put("batteryLevel", DeviceUtils.getBatteryLevel(context));
        map_analysis.put("brightness", DeviceUtils.getScreenBrightness(context));

        Map<String, Object> map_cell = new HashMap<>();
        // The cid and lac fields are read without a null check, so getCellInfo must return a
        // non-null object.
        DeviceUtils.CellInfo cellInfo = DeviceUtils.getCellInfo(context);
        map_cell.put("CID", cellInfo.cid);
        map_cell.put("LAC", cellInfo.lac);
        map_analysis.put("cell", map_cell);
        map_analysis.put("hasLocationPermission", DeviceUtils.hasLocationPermission(context));
        map_analysis.put("hasSimCard", DeviceUtils.isSimReady(context));
        map_analysis.put("hasStoragePermission", DeviceUtils.hasStoragePermission(context));
        map_analysis.put("isCharging", DeviceUtils.isCharging(context));
        map_analysis.put("isInEmulator", DeviceUtils.isEmulator());
        map_analysis.put("isInVirtual", DeviceUtils.acquireSingleInstance(DeviceInfoUtils.getAppPackageName()));
        map_analysis.put("isRoot", DeviceUtils.isRooted());
        map_analysis.put("isXposedExist", DeviceUtils.isXposedInstalled());
        map_analysis.put("qqLastModified", DeviceUtils.getQqCacheSize(context));
        map_analysis.put("wxLastModified", DeviceUtils.getWeChatCacheSize(context));
        // Analysis data sits inside the device map, not at the top level of the payload.
        map_device.put("analysis", map_analysis);

        // add to map
        map.put("event_id", eventId);
        map.put("event_data", map_event);
        map.put("device", map_device);
        // fastjson turns the nested maps into nested JSON objects in a single string.
        return JSON.toJSONString(map);
    }

    /**
     * Read once when the class initializes, so a later change to ApiConfig.hostUrl is not seen by
     * requests built here.
     */
    public final static String baseUrl = ApiConfig.hostUrl;

    /**
     * The event type is the first four characters of eventId, so "1001_open" gives "1001". An id
     * shorter than four characters throws StringIndexOutOfBoundsException, and a null id throws
     * NullPointerException.
     */
    public static void logEvent(String eventId, String eventDescription) {
        String eventType = eventId.substring(0, 4);
        AnalyticsUtils.postEvent(eventId, "", "", eventType, eventDescription, null);
    }


    /**
     * The success callback is consulted only in the offline branch below. Once the request is
     * sent, the outcome goes to the anonymous StringCallback, and the caller is not notified.
     */
    public static void postEvent(String eventId, String ad_event_id, String eventTime, String eventType, String eventDescription, NetWorkInterface success) {
        // Without a network the method returns before building the payload, reporting code -2 if a
        // callback was supplied.
        if (!NetworkUtils2.isNetworkAvailable()) {
            if (success != null) {
                success.onFailed(-2, "没有网络");
            }
            return;
        }

        // ad_count is always sent as an empty string from this path.
        String reqbody = buildEventPayload(eventId, ad_event_id, eventTime, "", eventType, eventDescription);
        // The payload goes to baseUrl + "/eventlog" as a JSON body, with a retry count of 2
        // configured on the request.
        HttpRequestFactory.<String>newRequest(baseUrl + "/eventlog").retryCount(2).jsonUrl(reqbody).execute(new StringCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                //上报成功
            }


            @Override
            public void onError(HttpResponse<String> response) {
                super.onError(response);
                //上报失败
            }
        });

    }

    public static void logEventWithJson(String eventId, String eventDescription, JSONObject eventJson) {
        String eventType = eventId.substring(0, 4);
        AnalyticsUtils.postEvent(eventId, "", "", eventType, eventDescription, null);
        Map<String, String> value = JSON.parseObject(eventJson.toString(), new TypeReference<Map<String, String>>() {
        });
    }

    public static void logSimpleEvent(String eventId, String eventValue) {
        Map<String, String> value = new HashMap<>();
    }

    public static void logCountEvent(String eventId, String eventNumber, String subValue, int value) {
        Map<String, Integer> values = new HashMap<String, Integer>();
        values.put(subValue, value);
    }

    /**
     * Serializes the map and posts it with the user token to the advert-check endpoint. Both
     * callbacks are empty, so the call is fire-and-forget.
     */
    public static void requestAdvertCheck(Map<String, Object> advertValue) {
        String reqbody = JSON.toJSONString(advertValue);

        NetWork.requestWithToken(NetWork.ADVERTCHECKADEVENT, reqbody, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
            }

            @Override
            public void onFailed(Exception ex) {
            }
        });
    }

    /**
     * 上报事件状态
     *
     * @param eventName 事件名称
     * @param orderNo   订单号
     */
    public static void reportStatus(Map<String, Object> eventValue, String eventName, String orderNo, ReportChannel channel, Purchase purchase) {
        // The caller's eventValue map is serialized here and may be changed and resent later in
        // the callback, so callers should not reuse it.
        String reqbody = JSON.toJSONString(eventValue);
        NetWork.requestWithToken(NetWork.ADVERTCHECKADEVENT, reqbody, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem data) {
                // Only COMMON gets the follow-up processing; a TIKTOK response is ignored once it
                // arrives.
                if (channel != ReportChannel.COMMON) {
                    return;
                }

                // Any failure while parsing or dispatching inside this block, including a missing
                // key or a null eventName, is caught and dropped without a follow-up request.
                if (data != null && (!TextUtils.isEmpty(data.getData()))) {
                    try {
                        JSONObject result = new JSONObject(data.getData());
                        int resultStatus = result.getInt("status");
                        if (resultStatus == 1) {
                            // customProperties is itself a JSON string and is parsed a second time
                            // into the object passed to Singular.
                            String customProperties = result.getString("customProperties");
                            JSONObject jsonObject = new JSONObject(customProperties);
                            String error = "";
                            if (eventName.equals("register")) {
                                error = reportRegister(jsonObject);
                            } else if (eventName.equals("order")) {
                                error = reportOrder(jsonObject);
                            } else if (eventName.equals("purchase")) {
                                reportPurchase(jsonObject, purchase);
                            }


                            // An empty error string gives 1. For example, if "order" is rejected
                            // by Singular, reportOrder returns a message and the code becomes 0.
                            int statusCode = TextUtils.isEmpty(error) ? 1 : 0; // 0失败，1成功

                            Map<String, Object> advertValue = new HashMap<>();
                            advertValue.put("userId", AccountStore.getUserId());
                            advertValue.put("orderId", orderNo);
                            advertValue.put("deviceId", DeviceInfoUtils.getAndroidId());
                            advertValue.put("statusCode", statusCode);
                            advertValue.put("errorEventName", eventName);
                            advertValue.put("errorEventMessage", error);
                            // A separate map is built for the result log, so the original
                            // eventValue is left unchanged in this branch.
                            advertValue.put("eventName", "log");

                            AnalyticsUtils.requestAdvertCheck(advertValue);
                        } else if (resultStatus == 2 || resultStatus == 0) {
                            eventValue.put("statusCode", resultStatus);
                            eventValue.put("errorEventName", eventName);
                            eventValue.put("eventName", "error");

                            AnalyticsUtils.requestAdvertCheck(eventValue);
                        }

                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onFailed(Exception ex) {
                Log.e("test--", "onFailed: " + ex.getMessage());
            }
        });
    }

    /**
     * A null eventNumber is sent as an empty ad_count. The event type comes from the first four
     * characters of eventId, with the same length rule as logEvent.
     */
    public static void postInstallEvent(String eventId, String eventDescription, String eventNumber) {
        // Without a network the event is dropped silently, and no callback exists to report it.
        if (!NetworkUtils2.isNetworkAvailable()) {
            return;
        }

        String lEventNumber = "";
        if (eventNumber != null) {
            lEventNumber = eventNumber;
        }
        String eventType = eventId.substring(0, 4);
        String jsonStr = buildEventPayload(eventId, "", "", lEventNumber, eventType, eventDescription);

        try {
            // Posts to NetWork.HTTP_HEADER rather than baseUrl. Exceptions thrown while starting
            // the request are printed and not rethrown.
            OkHttpHelp.postOkUserHttpForJson(NetWork.HTTP_HEADER + "/advert/addinstall", jsonStr, new BaseCallback(new BaseCallback.BaseInterface() {
                @Override
                public void onSuccess(BaseItem data) {
                    Log.e("TTT", "postUserEvent: " + eventId);
                }

                @Override
                public void onError(int code, String msg) {

                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public enum ReportChannel {
        COMMON, TIKTOK;

        /**
         * Returns a new array on every call, in declaration order COMMON then TIKTOK.
         */
        public static ReportChannel[] getAll() {
            return new ReportChannel[]{COMMON, TIKTOK};
        }
    }

    /**
     * 上报订单事件
     *
     * @return 失败错误信息，成功时为空
     */
    public static String reportOrder(JSONObject jsonObject) {
        // The success of the Singular "order" call alone decides between an empty result and the
        // failure message.
        boolean complete = Singular.eventJSON("order", jsonObject);
        if (complete) {
            return "";
        } else {
            return "订单上报失败";
        }
    }

    /**
     * 上报购买事件
     *
     * @return 失败错误信息，成功时为空
     */
    public static String reportPurchase(JSONObject jsonObject, Purchase purchase) {
        String error;
        try {
            // These getters throw JSONException when a key is missing or has the wrong type. In
            // that case the exception message is returned, and neither Singular call runs.
            String orderId = jsonObject.getString("orderId");
            double amount = jsonObject.getDouble("amount");
            String currencyType = jsonObject.getString("currencyType");
            String payType = jsonObject.getString("payType");
            String productId = jsonObject.getString("productId");
            String productName = jsonObject.getString("productName");
            int number = jsonObject.getInt("productNum");
            int status = jsonObject.getInt("status");

            // Revenue is recorded before the payment event, and its outcome does not affect the
            // returned error.
            Singular.revenue(currencyType, amount, purchase, JsonUtils.toMap(jsonObject));

            error = "";
            if (Singular.eventJSON("payment", jsonObject)) {
                // success
            } else {
                error += "购买事件上报失败";
            }


        } catch (Exception ex) {
            error = ex.getMessage();
        }
        return error;
    }

    /**
     * 上报注册事件
     *
     * @return 失败错误信息，成功时为空
     */
    public static String reportRegister(JSONObject jsonObject) {
        String error = "";

        // Two events are sent, a custom "register" and Singular's standard registration event.
        // Only the first one's result decides the error string.
        boolean onEventJson = Singular.eventJSON("register", jsonObject);
        Singular.eventJSON(Events.sngCompleteRegistration.toString(), jsonObject);
        if (onEventJson) {
            // success
        } else {
            error = "注册上报失败";
        }

        return error;
    }
}
