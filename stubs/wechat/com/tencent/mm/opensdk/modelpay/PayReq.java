/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): the served aar's
 * classes carry no stack map frames and fail the JVM's bytecode verifier, so they cannot run
 * under Robolectric. A payment request: the order the app's server signed.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
