/*
 * Turns the outcome of a model request into a TtsError. A request failure becomes
 * MODEL_REQUEST_ERROR carrying the response JSON as text. A reply with a nonzero error number
 * becomes MODEL_SERVER_ERROR with the server's message. Field a stays null, and b stays -1, until
 * a callback sets them.
 */
package com.baidu.tts.q;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.f.g_2;
import com.baidu.tts.f.n;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 与模型报错相关的callback，如果requestError，reponse error，全部callback到此，
 * <p>
 * 并包装为相应的TtsError
 */
public class d_2 extends com.baidu.tts.m.d_2 {

    public TtsError a;
    /**
     * Set to 0 only by a reply whose error number is 0; a() returns it.
     */
    public int b = -1;

    public int a() {
        return b;
    }

    @Override
    public void a(int type, Map<String, List<String>> headers, Throwable throwable,
                  JSONObject responseJSONObject) {
        String responseString = null;
        if (responseJSONObject != null) {
            responseString = responseJSONObject.toString();
        }
        a = com.baidu.tts.h.a.c_2.a().a(
                n.MODEL_REQUEST_ERROR, type, responseString, throwable);

    }

    @Override
    public void a(int type, Map<String, List<String>> headers, JSONObject responseJSONObject) {

        // optInt yields 0 when the key is absent, so a reply without an error number counts as
        // success.
        int errorNumber = responseJSONObject.optInt(g_2.ERROR_NUMBER.a());
        String errorInfo = responseJSONObject.optString(g_2.ERROR_MESSAGE.a());
        if (errorNumber == 0) {
            b = errorNumber;
        } else {
            // 其他均为失败
            a = com.baidu.tts.h.a.c_2.a().a(
                    n.MODEL_SERVER_ERROR, errorNumber, errorInfo);
        }
    }


}
