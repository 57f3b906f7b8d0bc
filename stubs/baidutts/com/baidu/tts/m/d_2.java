/*
 * Stand-in for the Baidu TTS SDK's internal model-request response handler (com.baidu.tts.m.d_2,
 * an obfuscated SDK class), the base of the app's com.baidu.tts.q.d_2: the SDK calls one of the two
 * callbacks with the outcome of a model request.
 */
package com.baidu.tts.m;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public abstract class d_2 {

    /** A failed request: its status, headers, cause and any body. */
    public abstract void a(int type, Map<String, List<String>> headers, Throwable throwable, JSONObject response);

    /** An answered request with its JSON body. */
    public abstract void a(int type, Map<String, List<String>> headers, JSONObject response);
}
