/*
 * Sends a file's audio bytes to a remote service in two asynchronous HTTP steps and reports back a
 * result string. fetchToken posts the key and secret from ConfigInfo to get an access_token.
 * recognizeFile then builds a JSON body from the file with buildRequestBody and posts it. The
 * first entry of the response's result array goes to ResultCallback.onResult, and parse or request
 * failures go to onError, mostly posted to the UI thread through ThreadUtils.
 */
package speech2;

import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.mivivel.voice.data.ConfigInfo;
import com.mivivel.voice.net.NetWorkInterface;
import com.mivivel.voice.utils.NetworkUtils2;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechTask {

    /**
     * Despite its name, this holds the file path given to the constructor, and fetchToken passes
     * it to recognizeFile as the path argument.
     */
    public String token;

    public ResultCallback callback;

    public SpeechTask(String filepath, ResultCallback callback) {
        this.callback = callback;
        this.token = filepath;
    }

    /**
     * Two steps: request an access token, then send the file with it. If the token response fails
     * to parse, the stack trace is printed and the callback receives the error.
     */
    public void fetchToken() {
        requestToken(new NetWorkInterface() {
            @Override
            public void onSuccess(String body) {
                String token_value = null;
                try {
                    JSONObject jsonObject = new JSONObject(body);

                    // getString throws JSONException when access_token is missing, so such a
                    // response goes to onError instead of recognizeFile.
                    token_value = jsonObject.getString("access_token");

                    recognizeFile(token_value, token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Every use of the callback checks for null, so a task built with a null
                    // callback still runs but reports nothing.
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new Exception(msg));
                        }
                    });
                }
            }
        });
    }


    public void requestToken(NetWorkInterface netWorkInterface) {
        // The credentials are URL-encoded and sent as query parameters with an empty body, and the
        // supplied interface handles the response.
        NetworkUtils2.postRequestAsync("https://openapi.baidu.com/oauth/2.0/token"
                        + "?" + "grant_type=client_credentials" + "&client_id="
                        + EncodeUtils.urlEncode(ConfigInfo.getInstance().getApiKey())
                        + "&client_secret="
                        + EncodeUtils.urlEncode(ConfigInfo.getInstance().getSecretKey()), null,
                "", netWorkInterface);
    }

    /**
     * Success reports only the first entry of "result". An empty array reports nothing. Missing
     * keys throw JSONException, which is printed and passed to the callback's onError.
     */
    public final void recognizeFile(String token, String path) {
        // 发送请求回调
        NetWorkInterface mCallBack = new NetWorkInterface() {
            @Override
            public void onSuccess(String body) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(body);

                    // err_no is required, since getString throws when it is missing, but its value
                    // is only logged. Success depends on result being present, not on this code.
                    String error = jsonObject.getString("err_no");
                    String errorMsg = jsonObject.optString("err_msg");
                    Log.d("SpeechTask", "error: " + error + ", msg: " + errorMsg);
                    JSONArray result = jsonObject.getJSONArray("result");
                    if (result.length()>0) {
                        final String result_value = result.get(0).toString();
                        Log.d("SpeechTask", "speech result:  " + result_value);
                        if (callback != null) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(result_value);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(e);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailed(int error, String msg) {
                if (callback != null) {
                    // Here onError is called directly, not through ThreadUtils.runOnUiThread as the other callback
                    // calls are.
                    callback.onError(new Exception(msg));
                }
            }
        };
        // buildRequestBody returns null for an unreadable or empty file, which becomes
        // onFailed(-1, ...) on the caller's thread without any request being sent.
        String body = buildRequestBody(token,path);
        if(body != null && body.length() > 0) {
            NetworkUtils2.postRequestAsync("https://vop.baidu.com/server_api", null, body, mCallBack);
        }else {
            mCallBack.onFailed(-1, "语音识别遇到问题");
        }
    }

    public final String buildRequestBody(String token,String path) {
        // The whole file is read into memory, and the Base64 string adds about a third more on top
        // of that.
        byte[] fileBytes = FileIOUtils.readFile2BytesByStream(new File(path));
        if(fileBytes == null || fileBytes.length <= 0)
            return null;
        String audio = EncodeUtils.base64Encode2String(fileBytes);
        JSONObject params = new JSONObject();
        try {
            // These request options are fixed. len carries the raw byte count, not the encoded
            // length, so a 32000-byte file sends len 32000 while speech holds roughly 42700 Base64
            // characters.
            params.put("dev_pid", 1537);
            params.put("format", "pcm");
            params.put("rate", 16000);
            params.put("token", token);
            params.put("cuid", "1234567JAVA");
            params.put("channel", "1");
            params.put("len", fileBytes.length);
            params.put("speech", audio);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    /**
     * Implementations receive calls on the UI thread, except failures from the recognition
     * request's onFailed, which arrive on whatever thread delivered them.
     */
    public interface ResultCallback {
        void onResult(String result);

        void onError(Exception err);
    }
}
