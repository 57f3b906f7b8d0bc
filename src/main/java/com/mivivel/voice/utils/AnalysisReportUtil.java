/*
 * Builds JSON analytics reports and sends them to the app's own backend. Each report combines an
 * event id, a few event fields and a large device snapshot. Selected events are also forwarded to
 * TalkingData and Singular. The postEvent and postAdEvent paths go through getReportBodyString and
 * an HttpRequestFactory request to the event log path; postUserEvent uses the same body but sends
 * it with OkHttpHelp to a different endpoint. postSolarEngineUrl first asks the backend for event
 * data, fires the matching Singular call, then posts an outcome record back. The static adId set
 * by initAdConfig goes into every ad event.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.Purchase;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.business.account.AccountManager;
import app.config.ApiConfig;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.BaseCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.net.NetWorkInterface;
import com.mivivel.voice.net.OkHttpHelp;
import com.singular.sdk.Events;
import com.singular.sdk.Singular;

import app.callback.StringCallback;
import http.HttpRequestFactory;
import http.HttpResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import com.blankj.utilcode.util.StringUtils;

public class AnalysisReportUtil {

    /**
     * Appended to REPORT_HEADER to form the event log URL used by the six-argument postEvent.
     */
    public static final String REPORT_EVENT = "/eventlog";
    /**
     * Appended to NetWork.HTTP_HEADER, not REPORT_HEADER, by postUserEvent.
     */
    public static final String REPORT_USER_EVENT = "/advert/addinstall";
    public static final String REPORT_HEADER = ApiConfig.hostUrl;

    /**
     * Null until initAdConfig runs; each later initAdConfig call replaces it, so ad events sent
     * before and after a call carry different ad_id values.
     */
    private static String adId = null;

    /**
     * Only COMMON makes postSolarEngineUrl act on the backend reply; for TIKTOK the success
     * callback does nothing.
     */
    public static enum SDKType {
        COMMON, TIKTOK;
    }

    /**
     * The event id needs at least four characters because the first four become position_id; a
     * shorter id throws from substring. Traced through the overloads, ad_id, ad_time and ad_count
     * are empty strings and enterId becomes description.
     */
    public static void postEvent(String event, String enterId) {
        postEvent(event, "", "", event.substring(0, 4), enterId, null);
    }

    /**
     * The identifier is passed to TalkingData twice, in the second and third positions.
     */
    public static void postEventByTD(String eventId, String eventIdentifier) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(eventId, eventIdentifier, eventIdentifier);
    }

    /**
     * Forwards eventId, the result as text and eventName to TalkingData, in that order.
     */
    public static void postEventByTD(String eventId, String eventName, String eventIdentifier, int eventResult) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(eventId, String.valueOf(eventResult), eventName);
    }

    public static void postEventByTD(String eventId, String eventName, String eventIdentifier, String eventResult) {
        TalkingDataSdkAnalyticsUtils.TalkingDate(eventId, eventResult, eventName);
    }


    public static void onClick(String pageName){
        JSONObject mJsonObject = new JSONObject();
        String title = "123";
        try {
            mJsonObject.put("title",title);
        } catch (com.alibaba.fastjson.JSONException d) {
            d.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Traced through the six-argument overload, position_id becomes the first four characters of
     * event and eventTime lands in description. The request is dispatched before eventIdentifier
     * is read, so a null JSONObject throws only after the report is already on its way.
     */
    public static void postEvent(String event, String eventTime, JSONObject eventIdentifier) {
        postEvent(event, "", "", event.substring(0, 4), eventTime, null);
        String infoStr = eventIdentifier.toString();
        Map<String,Object> map = JSON.parseObject(infoStr, new TypeReference<Map<String, Object>>(){
        });

    }

    /**
     * Arguments reach getReportBodyString by position, not by name: adTime becomes ad_id, enterId
     * becomes ad_time, eventTime becomes position_id and eventIdentifier becomes description, with
     * ad_count empty. The listener is called only when there is no network, with code -2; the
     * request outcome is never passed to it.
     */
    public static void postEvent(String event, String adTime, String enterId, String eventTime, String eventIdentifier, final NetWorkInterface sdkPostListener) {
        if (!NetWorkUtil.hasNet()) {
            if (sdkPostListener != null) {
                sdkPostListener.onFailed(-2, "没有网络");
            }
            return;
        }

        String json = getReportBodyString(event, adTime, enterId, "", eventTime, eventIdentifier);

        // Posts the JSON body to the event log URL with up to two retries; neither callback acts
        // on the response beyond the base class.
        HttpRequestFactory.<String>newRequest(
                REPORT_HEADER + REPORT_EVENT)
                .retryCount(2)
                .jsonUrl(json)
                .execute(new StringCallback() {
            @Override
            public void onError(HttpResponse<String> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(HttpResponse<String> response) {

            }

        });
    }

    /**
     * Keys follow argument position: the second argument is ad_id, the third ad_time, the fourth
     * ad_count, the fifth position_id and the sixth description. For example,
     * postAdEvent("abcd_x", "c1", "t1") yields the current adId as ad_id, "t1" as ad_time, "" as
     * ad_count, "abcd" as position_id and "c1" as description. The top level holds event_id,
     * event_data and device, with analysis nested inside device.
     */
    public static String getReportBodyString(String eventId, String adId, String clickId, String channel, String pid, String ad_time) {
        // MainApplication must already be initialised, because every DeviceUtils probe below reads
        // from this context.
        Context context = MainApplication.getInstance().getBaseContext();

        Map<String, Object> params = new HashMap<>();

        Map<String, Object> event_data = new HashMap<>();
        Map<String, Object> device = new HashMap<>();
        Map<String, Object> analysis = new HashMap<>();
        event_data.put("ad_id", adId);
        event_data.put("ad_time", clickId);
        event_data.put("ad_count", channel);
        event_data.put("position_id", pid);
        event_data.put("description", ad_time);


        device.put("client_id", AppParametersUtil.getUUID());
        device.put("imei", AppParametersUtil.getIMEI());
        device.put("oaid", AppParametersUtil.getOAID());
        device.put("android_id", AppParametersUtil.getAndroidId());
        device.put("mac", AppParametersUtil.getMacAddress());
        device.put("sys_version_code", AppParametersUtil.getSDKVersion());
        device.put("sys_version_name", AppParametersUtil.getSDKIncremental());
        device.put("machine", AppParametersUtil.getSystemModel());
        device.put("brand", Build.BRAND);
        device.put("channel", AppParametersUtil.getChannel());
        device.put("app_version", AppParametersUtil.getVersionName());
        device.put("app_package", AppParametersUtil.getAppPackageName());
        device.put("app_name", StringUtils.getString(R.string.app_name));
        device.put("product_id", "1");
        device.put("ua", AppParametersUtil.getUserAgent());
        device.put("gaid", AppParametersUtil.GAID);
        // Joins NetWork's network type with the operator group from getOperator, which is a value
        // from 1 to 4, separated by an underscore.
        device.put("network", NetWork.getAPNType() + "_" + AppParametersUtil.getOperator());

        analysis.put("aliLastModified", DeviceUtils.getAlipayCacheSize(context));
        analysis.put("batteryLevel", DeviceUtils.getBatteryLevel(context));
        analysis.put("brightness", DeviceUtils.getScreenBrightness(context));

        Map<String, Object> cellMap = new HashMap<>();
        // cid and lac are read without a null check, so a null result from getCellInfo would throw
        // here and no body would be built.
        DeviceUtils.CellInfo simInfo = DeviceUtils.getCellInfo(context);
        cellMap.put("CID", simInfo.cid);
        cellMap.put("LAC", simInfo.lac);
        analysis.put("cell", cellMap);

        analysis.put("hasLocationPermission", DeviceUtils.hasLocationPermission(context));
        analysis.put("hasSimCard", DeviceUtils.isSimReady(context));
        analysis.put("hasStoragePermission", DeviceUtils.hasStoragePermission(context));
        analysis.put("isCharging", DeviceUtils.isCharging(context));
        analysis.put("isInEmulator", DeviceUtils.isEmulator());
        analysis.put("isInVirtual", DeviceUtils.acquireSingleInstance(AppParametersUtil.getAppPackageName()));
        analysis.put("isRoot", DeviceUtils.isRooted());
        analysis.put("isXposedExist", DeviceUtils.isXposedInstalled());
        analysis.put("qqLastModified", DeviceUtils.getQqCacheSize(context));
        analysis.put("wxLastModified", DeviceUtils.getWeChatCacheSize(context));
        device.put("analysis", analysis);

        params.put("event_id", eventId);
        params.put("event_data", event_data);
        params.put("device", device);

        return JSON.toJSONString(params);
    }

    /**
     * Call this before the first postAdEvent; every call generates a fresh random UUID.
     */
    public static void initAdConfig() {
        adId = UUID.randomUUID().toString();
    }

    /**
     * Reorders the arguments so that, through the six-argument postEvent, ad_time keeps its own
     * key and clickId ends up as description.
     */
    public static void postAdEvent(String event, String clickId, String ad_time) {
        String pid = event.substring(0, 4);
        postEvent(event, adId, ad_time, pid, clickId, null);
    }

    /**
     * Skips silently when there is no network. A null ad_time is sent as an empty string. Traced
     * through getReportBodyString, ad_time is stored under ad_count, the four-character prefix
     * under position_id and clickId under description, while ad_id and ad_time stay empty.
     */
    public static void postUserEvent(String event, String clickId, String ad_time) {
        //没有网络不打点
        if (NetWorkUtil.hasNet()) {
            String pid = event.substring(0, 4);

            if (ad_time == null) {
                ad_time = "";
            }

            String json = getReportBodyString(event, "", "", ad_time, pid, clickId);

            try {
                // Exceptions thrown while building or sending the request are caught and printed.
                // The error callback does nothing, so a failed report is not retried.
                OkHttpHelp.postOkUserHttpForJson(NetWork.HTTP_HEADER + REPORT_USER_EVENT, json, new BaseCallback(new BaseCallback.BaseInterface() {

                    @Override
                    public void onSuccess(BaseItem result) {
                        Log.e("TTT", "postUserEvent: "+event );
                    }

                    @Override
                    public void onError(int code, String error) {

                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds the Singular parameters to the caller's map in place, then posts it with the user
     * token; the reply is ignored.
     */
    public static void postSolarEngineErrorUrl(Map<String, Object> map) {
        SingularReportUtil.attachSingularParams(map);

        NetWork.requestWithToken(NetWork.ADVERTCHECKADEVENT, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {

            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

    //上报到solar engine
    public static void postSolarEngineUrl(Map<String, Object> map, String event, String orderId, SDKType sdkType, Purchase purchase) {
        // attachSingularParams changes the caller's map in place, and that same map is resent if
        // the backend reports status 0 or 2. The map is therefore not unchanged after this call.
        SingularReportUtil.attachSingularParams(map);

        //请求网络获取productId、productName、status、amount、productNum、customProperties 等源数据
        NetWork.requestWithToken(NetWork.ADVERTCHECKADEVENT, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {

                // A reply is handled only for COMMON and only when it is non-null with non-empty
                // data. Status 1 triggers the Singular call chosen by the event name, and status 0
                // or 2 posts an error record. Any other status, and any parse failure, is dropped
                // silently.
                if (sdkType == SDKType.COMMON) {
                    if (result != null && !TextUtils.isEmpty(result.getData())) {
                        try {
                            JSONObject json = new JSONObject(result.getData());
                            int status = json.getInt("status");
                            if (status == 1) {
                                String customProperties = json.getString("customProperties");
                                JSONObject successJson = new JSONObject(customProperties);
                                String errorMsg = "";
                                // An event name other than register, order or purchase leaves
                                // errorMsg empty and is still logged as a success.
                                if (event.equals("register")) {
                                    errorMsg = singularReg(successJson);
                                } else if (event.equals("order")) {
                                    errorMsg = singularOrder(successJson);
                                } else if (event.equals("purchase")) {
                                    errorMsg = singularPur(successJson, purchase);
                                }

                                // statusCode is 1 when the Singular helper returned an empty
                                // message and 0 otherwise. For example, a purchase reply missing
                                // the amount key returns the exception text, which gives
                                // statusCode 0.
                                int success = 1;
                                if (TextUtils.isEmpty(errorMsg)) {
                                    success = 1;
                                } else {
                                    success = 0;
                                }

                                Map<String, Object> params = new HashMap<>();
                                params.put("userId", AccountManager.getId());
                                params.put("orderId", orderId);

                                params.put("deviceId", AppParametersUtil.getAndroidId());

                                params.put("statusCode", success);
                                params.put("errorEventName", event);//注册，订单号，支付
                                params.put("errorEventMessage", errorMsg);
                                params.put("eventName", "log");

                                // This outcome record is a fresh map, so it carries only the keys
                                // set above plus whatever attachSingularParams adds.
                                postSolarEngineErrorUrl(params);

                            } else if (status == 2 || status == 0) {
                                // Here the original request map, which already holds the Singular
                                // parameters, is resent with the status and eventName "error".
                                map.put("statusCode", status);
                                map.put("errorEventName", event);
                                map.put("eventName", "error");
                                postSolarEngineErrorUrl(map);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A network failure is only logged; no outcome record is posted.
                Log.e("test--", "onFailed: " + e.getMessage());
            }
        });

    }

    /**
     * Returns an empty string when Singular accepts the order event and a fixed failure message
     * otherwise; postSolarEngineUrl treats empty as success.
     */
    public static String singularOrder(JSONObject jsonObject) {
        String errorMsg = "";

        boolean isSuccess = Singular.eventJSON("order", jsonObject);
        if (!isSuccess) {
            errorMsg = "订单上报失败";

        }


        return errorMsg;
    }

    public static String singularReg(JSONObject jsonObject) {
        String errorMsg = "";
        boolean isSuccess = Singular.eventJSON("register", jsonObject);
        // The standard registration event is sent as well, but only the result of the first call
        // decides the returned message.
        Singular.eventJSON(Events.sngCompleteRegistration.toString(), jsonObject);
        if (!isSuccess) {
            errorMsg = "注册上报失败";

        }
        return errorMsg;
    }

    public static String singularPur(JSONObject jsonObject, Purchase purchase) {
        String errorMsg = "";

        // Each getX call throws if its key is missing or has the wrong type. A reply lacking any
        // of these eight fields therefore reaches the catch before revenue is sent, and the
        // exception message is returned.
        try {
            double amount = 0.0;
            String orderId = jsonObject.getString("orderId");
            amount = jsonObject.getDouble("amount");
            String currencyType = jsonObject.getString("currencyType");
            String payType = jsonObject.getString("payType");
            String productId = jsonObject.getString("productId");
            String productName = jsonObject.getString("productName");
            int productNum = jsonObject.getInt("productNum");
            int status = jsonObject.getInt("status");

            //purchase 为 Google 购买上传参数
            Singular.revenue(currencyType, amount, purchase, JsonUtils.toMap(jsonObject));

            // Revenue is recorded first, with the Google Play purchase and the whole reply as
            // attributes; only the result of the following payment event decides the message.
            boolean isSuccess = Singular.eventJSON("payment", jsonObject);

            if (!isSuccess) {
                errorMsg = "购买事件上报失败";
            }

        } catch (Exception e) {
            errorMsg = e.getMessage();
        }
        return errorMsg;
    }

    public static String appReg(JSONObject jsonObject) {
        return "";
    }

    public static String appOrder(JSONObject jsonObject) {
        return "";
    }

    public static String appPur(JSONObject jsonObject) {
        return "";
    }


    public static String appStartTrial(JSONObject jsonObject) {
        return "";
    }
}
