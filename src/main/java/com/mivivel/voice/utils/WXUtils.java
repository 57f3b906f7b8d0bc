/*
 * Holds one WeChat OpenSDK IWXAPI in a static field, created with the application context and
 * APP_ID and then registered. getApi and isWeiXinAppInstall create it on first use, and any call
 * to regToWx replaces the existing instance.
 */
package com.mivivel.voice.utils;

import com.mivivel.voice.base.BaseApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtils {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static IWXAPI api;

    private static String buildTransaction(final String type) {
        // Builds an identifier from the type plus the current millisecond time, for example "img"
        // followed by the millis. A null type gives just the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System
                .currentTimeMillis();
    }

    public static IWXAPI getApi() {
        if (api == null) {
            regToWx();
        }
        return api;
    }

    public static String getAppId() {
        return APP_ID;
    }

    public static boolean isWeiXinAppInstall() {
        if (api == null) {
            regToWx();
        }
        // When WeChat is missing, a toast is shown before returning false, so callers need not
        // show their own message.
        if (api.isWXAppInstalled()) {
            return true;
        } else {
            ToastUtil.show("未安装微信");
            return false;
        }
    }

    public static void regToWx() {
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance().getBaseContext(), APP_ID,
                true);
        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    public static void shareToWX(String text, int scene) {
    }

}
