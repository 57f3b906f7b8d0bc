/*
 * Holds one shared WeChat SDK IWXAPI, created and registered on first use with the base
 * application's context.
 */
package com.mivivel.voice.utils;

import com.mivivel.voice.base.BaseApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatApiHelper {

    public static IWXAPI api;

    public static String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static IWXAPI getApi() {
        if (api == null) {
            registerWx();
        }
        return api;
    }

    public static boolean isWxInstalled() {
        if (api == null) {
            registerWx();
        }
        // When WeChat is not installed, the user also sees a toast before false is returned.
        if (api.isWXAppInstalled()) {
            return true;
        }
        ToastUtils.showMessage("未安装微信");
        return false;
    }

    /**
     * Each call builds and registers a new instance and replaces the shared field.
     */
    public static void registerWx() {
        api = WXAPIFactory.createWXAPI(BaseApplication.getInstance().getBaseContext(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

}
