/*
 * Sends POST requests after a connectivity check and reports each outcome through a
 * NetWorkInterface callback, either as a response body or as a failure code with a message. hasNet
 * and isNetworkAvailable read connectivity from the application instance, so no Context is passed
 * in. postFileHttp hands a multipart body to HttpRequestFactory with a callback. postHttp runs a
 * blocking OkHttp call with a JSON body, and postHttpThread moves that blocking call onto a new
 * thread. The 200 and 401 constants are compared with HTTP status codes, while the negative ones
 * are only passed to callbacks.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import util.ResourceUtils;
import com.mivivel.voice.net.NetWorkInterface;

import app.callback.StringCallback;
import http.HttpRequestFactory;
import http.HttpResponse;
import params.MultipartBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetWorkUtil {
    //请求成功
    public static final int CODE_SUCCESS = 200;
    //token失效
    public static final int ERROR_TOKEN = 401;
    //没有网络
    public static final int ERROR_NO_NET_WORK = -2;
    //错误
    public static final int ERROR_UNKNOWN = -1;

    public static boolean hasNet( ){
        if (isNetworkAvailable()){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isNetworkAvailable( ) {

        // MainApplication must already be created, since the system service is fetched through its
        // instance.
        Context context = MainApplication.getInstance();
        // 获取手机所有连接管理对象
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (manager == null) {
            return false;
        }
        // Any one connected network is enough: with Wi-Fi down but mobile data connected, this
        // returns true.
        NetworkInfo[] info = manager.getAllNetworkInfo();
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static void postFileHttp(String url, String token, MultipartBuilder b, NetWorkInterface callback){
        if (hasNet()) {
            // Two retries are requested, and each call carries the token, a vapi header of 1 and
            // the app package name from AppDataHolder.
            HttpRequestFactory.<String>newRequest(url)
                    .multipart(true)
                    .retryCount(2)
                    .header("Authorization", token)
                    .header("vapi", "1")
                    .header("pkg",AppDataHolder.getAppData().AppPackageName)
                    .params(b)
                    .execute(new StringCallback() {

                @Override
                public void onError(HttpResponse<String> response) {
                    super.onError(response);
                    callback.onFailed(ERROR_UNKNOWN, ResourceUtils.getString(R.string.unknown_error));
                }

                @Override
                public void onSuccess(HttpResponse<String> response) {
                    // Only status 200 with a body reaches onSuccess. A 401 fails with
                    // ERROR_UNKNOWN and the login timeout text, and any other status or a null
                    // body produces no callback at all.
                    if (response.isSuccessful()) {
                        if (response.body()!=null){
                            if (response.code()==NetWorkUtil.CODE_SUCCESS) {
                                callback.onSuccess(response.body());
                            } else if (response.code()==NetWorkUtil.ERROR_TOKEN) {
                                callback.onFailed(ERROR_UNKNOWN, ResourceUtils.getString(R.string.login_time_out));
                            }
                        }
                    }
                }
            });

        }else {
            if (callback!=null) {
                callback.onFailed(NetWorkUtil.ERROR_NO_NET_WORK, ResourceUtils.getString(R.string.no_network));
            }
        }

    }

    /**
     * Blocks in call.execute, so on Android it has to run off the main thread; postHttpThread does
     * that.
     */
    public static void postHttp(String url, String token,String parmes, final NetWorkInterface callback) {

        if (NetWorkUtil.hasNet()) {
            // A fresh client is built for every call, so requests share no connection pool.
            OkHttpClient okHttpClient = new OkHttpClient();
            MediaType mediaType = MediaType.parse("application/json");
            final String postBody = parmes;
            //第一个参数的作用是设置MediaType，用于描述HTTP请求和响应体的内容类型
            //第二个参数的作用一般是传入我们的参数

            //创建一个Request
            RequestBody requestBody = RequestBody.create(mediaType, postBody);

            Request request = null;
            // With a null token, the Authorization header is left out rather than sent empty.
            if (token != null) {
                request = new Request.Builder()
                        .url(url)
                        .addHeader("Authorization", token)
                        .post(requestBody)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
            }

            //new call
            Call call = okHttpClient.newCall(request);

            // Status codes other than 200 and 401 are reported as ERROR_UNKNOWN with an empty
            // message.
            Response response = null;
            try {
                response = call.execute();
                //请求成功
                if (response.body() != null) {

                    if (response.code() == CODE_SUCCESS) {
                        try {

                            // string() reads the whole body; a read failure is reported as
                            // ERROR_UNKNOWN with an empty message.
                            callback.onSuccess(response.body().string());
                        } catch (IOException e) {
                            callback.onFailed(NetWorkUtil.ERROR_UNKNOWN, "");
                            e.printStackTrace();
                        }
                    } else if (response.code() == ERROR_TOKEN) {
                        // Expiry arrives with code ERROR_UNKNOWN, so only the message text tells
                        // it apart from other failures.
                        callback.onFailed(NetWorkUtil.ERROR_UNKNOWN, "Login expired");
                    } else {
                        callback.onFailed(NetWorkUtil.ERROR_UNKNOWN, "");
                    }
                }
            } catch (IOException e) {
                callback.onFailed(NetWorkUtil.ERROR_UNKNOWN, "");
                e.printStackTrace();
            } finally {
                // Closing in finally releases the connection on every path, including the failure
                // branches.
                if (response != null) {
                    response.close();
                }
            }
        } else {
            if (callback!=null) {
                callback.onFailed(NetWorkUtil.ERROR_NO_NET_WORK, "没有网络");
            }
        }
    }


    public static void postHttpThread(String url, String token,String parmes, final NetWorkInterface callback) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                postHttp(url,token,parmes,callback);
            }
        };
        // Each call starts its own thread, and the callback then runs on that thread, so any UI
        // work in it has to be posted to the main thread.
        new Thread(runnable).start();

    }

}
