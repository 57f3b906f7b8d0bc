/*
 * Turns a recorded PCM file into text through a two-step HTTP exchange. startSpeech first requests
 * an access token with the configured API and secret keys. Its success callback passes the token
 * to speech, which reads the file, Base64-encodes it into a JSON body through getJsonParams and
 * posts it. The recognition reply is checked for err_no, and the first entry of its result array
 * is taken as the text. Success and failures reach the listener on the UI thread, and every
 * failure is reduced by notifyFailed to one generic localized message.
 */
package com.mivivel.voice.business.speech;

import android.util.Log;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWorkInterface;
import com.mivivel.voice.utils.NetWorkUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechTask {
    private static final String TAG = "SpeechTask";
    // 语音转文字的WEB接口 (the host is a setting: baidu.speech.url)
    private static final String SPEECH_URL = System.getProperty("baidu.speech.url", "https://vop.baidu.com") + "/server_api";
    // 访问语音转文本需要TOKEN，先访问的网址 (the host is a setting: baidu.openapi.url)
    private static final String TOKEN_URL = System.getProperty("baidu.openapi.url", "https://openapi.baidu.com") + "/oauth/2.0/token";
    private static final int DEV_PID = 1537;
    private static final String SCOPE = "audio_voice_assistant_get";// 固定值
    private static final String CUID = "1234567JAVA";// 随意的字符串，用来区别设备
    private static final String FORMAT = "pcm";// 对应格式为8k或者16k采样频率的pcm格式
    /**
     * The request declares the audio as single-channel at this rate, so it must match how the PCM
     * file was recorded.
     */
    private static final int RATE = 16000;// 和format对应
    /**
     * May be null; every callback checks it first, so a null listener silently drops both results
     * and failures.
     */
    private OnSpeechListener listener;

    private String filePath;

    /**
     * Only stores its arguments; no work starts until startSpeech is called.
     */
    public SpeechTask(String path, OnSpeechListener listener) {
        this.listener = listener;
        filePath = path;
    }

    // 语音转文本
    private void speech(String token, String filePath) {
        NetWorkInterface nwi = new NetWorkInterface() {
            @Override
            public void onSuccess(String response) {
                // 服务器反馈 JSON信息打印
                String result = "";
                JSONObject jObject;
                try {
                    jObject = new JSONObject(response);
                    // A missing err_no defaults to -1, so a reply without it is treated as an
                    // error rather than a success.
                    int error = jObject.optInt("err_no", -1);
                    String error_msg = jObject.optString("err_msg", "");
                    Log.d(TAG, "error: " + error + ", msg: " + error_msg);
                    if (error != 0) {
                        notifyFailed("speech error " + error + (error_msg.isEmpty() ? "" : ": " + error_msg));
                        return;
                    }
                    // Only the first candidate is used; an absent or empty array leaves result as
                    // an empty string, which is still delivered through onSpeechSuccess.
                    JSONArray jsons = jObject.optJSONArray("result");
                    if (jsons != null && jsons.length() > 0) {
                        result = jsons.get(0).toString();
                    }
                    Log.d(TAG, "speech result:  " + result);
                    if (listener != null) {
                        // result is reassigned above, so it is not effectively final and must be
                        // copied before the anonymous Runnable can capture it.
                        final String finalResult = result;
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSpeechSuccess(finalResult);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailed("speech response parse error");
                }
            }

            @Override
            public void onFailed(int code, String error_msg) {
                notifyFailed(error_msg);
            }
        };
        // params is null when the file is unreadable or empty; the failure then goes through the
        // same onFailed path, so the listener gets the usual message and no request is sent.
        String params = getJsonParams(token, filePath);
        if (params == null || params.length() <= 0) {
            nwi.onFailed(-1, "语音识别遇到问题");
            return;
        }
        NetWorkUtil.postHttpThread(SPEECH_URL, null, params, nwi);
    }

    // 获取JSON对象的参数的
    private String getJsonParams(String token, String filePath) {
        // The whole file is read into memory; len carries the raw byte count while speech carries
        // the Base64 text, so a 32000-byte file sends len 32000 and a speech string about four
        // thirds as long.
        byte[] mByte_Voice = FileIOUtils.readFile2BytesByStream(new File(filePath));
        if (mByte_Voice != null && mByte_Voice.length > 0) {
            String base64;
            base64 = EncodeUtils.base64Encode2String(mByte_Voice);
            JSONObject params = new JSONObject();
            try {
                params.put("dev_pid", DEV_PID);
                params.put("format", FORMAT);
                params.put("rate", RATE);
                params.put("token", token);
                params.put("cuid", CUID);
                params.put("channel", "1");
                params.put("len", mByte_Voice.length);
                params.put("speech", base64);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params.toString();
        }
        return null;
    }

    public void getToken(NetWorkInterface nwi) {
        // Both keys are URL-encoded into a client_credentials query string, and the request is
        // posted with an empty body.
        String getTokenURL = TOKEN_URL + "?grant_type=client_credentials" + "&client_id=" + EncodeUtils.urlEncode
                (ConfigInfo.getInstance().getApiKey()) + "&client_secret=" + EncodeUtils.urlEncode(ConfigInfo.getInstance().getSecretKey());
        NetWorkUtil.postHttpThread(getTokenURL, null, "", nwi);
    }

    public void startSpeech() {
        getToken(new NetWorkInterface() {
            @Override
            public void onSuccess(String response) {
                //服务器返回的JSON文本组建一个JSON对象
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when access_token is absent, so an error reply lands in the
                    // catch and reports a token parse error instead of calling speech.
                    String access = jsonObject.getString("access_token");
                    speech(access, filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyFailed("token parse error");
                }
            }

            @Override
            public void onFailed(int code, String error_msg) {
                notifyFailed(error_msg);
            }
        });
    }

    /**
     * The detailed msg only goes to the log; the listener receives just the localized
     * ai_generate_fail text, fetched before the post to the UI thread.
     */
    private void notifyFailed(String msg) {
        Log.e(TAG, "notifyFailed: " + msg);
        if (listener != null) {
            final String tip = MainApplication.getInstance().getString(R.string.ai_generate_fail);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeechFailed(new Exception(tip));
                }
            });
        }
    }

    public interface OnSpeechListener {

        void onSpeechFailed(Exception e);

        void onSpeechSuccess(String result);
    }
}
