/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): the served aar's
 * classes carry no stack map frames and fail the JVM's bytecode verifier, so they cannot run
 * under Robolectric. The app's handle on WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
