/*
 * Checks connectivity and sends HTTP requests, reporting results through NetWorkInterface
 * callbacks. getRequest goes through the app's request builder with multipart params and a retry
 * count. postRequest runs a fresh OkHttp client synchronously on the calling thread, and
 * postRequestAsync moves that blocking call onto a new thread. getRequest and postRequest both
 * report code -2 without sending anything when no network is connected, and their other failures
 * use -1.
 */
package com.mivivel.voice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.mivivel.voice.MainApplication;
import com.mivivel.voice.R;
import com.mivivel.voice.net.NetWorkInterface;

import app.callback.StringCallback;
import app.request.PlainRequestBuilder;
import http.HttpRequestFactory;
import http.HttpResponse;
import params.MultipartBuilder;
import util.ResourceUtils;

import java.io.IOException;

public class NetworkUtils2 {


    // 检查是否存在网络
    public static boolean isNetworkAvailable() {
        boolean isHasNet = false;
        if (hasActiveNetwork()) {
            isHasNet = true;
        }
        return isHasNet;
    }

    /**
     * Returns true at the first network from getAllNetworkInfo that reports connected, and false
     * for a null manager or when none is connected.
     */
    public static boolean hasActiveNetwork() {
        boolean isNetworkConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            for (NetworkInfo nwInfo : info) {
                if (nwInfo.isConnected()) {
                    isNetworkConnected = true;
                    break;
                }
            }
            return isNetworkConnected;
        }
    }


    /**
     * Only the no-network branch checks listener for null. The response callbacks call it
     * directly, so a non-null listener is needed once the request is sent.
     */
    public static void getRequest(String url, String authorization, MultipartBuilder builder, final NetWorkInterface listener) {
        //检查网络
        boolean isHasNet = isNetworkAvailable();
        if (!isHasNet) {
            if (listener != null) {
                listener.onFailed(-2, ResourceUtils.getString(R.string.no_network));
            }
            return;
        }

        PlainRequestBuilder<String> request = HttpRequestFactory.<String>newRequest(url)
                .multipart(true).retryCount(2);
        // Sends the caller's Authorization value, a fixed vapi of "1", and the app's package name
        // as pkg.
        PlainRequestBuilder<String> plainRequestBuilder = request.header("Authorization", authorization).header("vapi", "1")
                .header("pkg", AppDataHolder.getAppData().AppPackageName);

        plainRequestBuilder.params(builder).execute(new StringCallback() {
            @Override
            public void onSuccess(HttpResponse<String> response) {
                // The listener is called only for code 200 or 401 inside the isSuccessful and
                // non-null-body check. Any other code gets no callback at all.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.code() == 200) {
                        String jsonData = response.body();
                        listener.onSuccess(jsonData);
                    } else if (response.code() == 401) {
                        listener.onFailed(-1, ResourceUtils.getString(R.string.login_time_out));
                    }
                }
            }

            @Override
            public void onError(HttpResponse<String> response) {
                // The superclass error handling runs first, then the listener receives -1 with the
                // unknown-error string.
                super.onError(response);
                listener.onFailed(-1, ResourceUtils.getString(R.string.unknown_error));
            }

        });
    }

    /**
     * Blocks until the response arrives. On Android, calling it from the main thread throws
     * NetworkOnMainThreadException, which is why postRequestAsync exists. The no-network message
     * here is a literal string, not a resource.
     */
    public static void postRequest(String url, String authorization, String body, final NetWorkInterface listener) {
        //检查网络
        boolean isHasNet = isNetworkAvailable();
        if (!isHasNet) {
            if (listener != null) {
                listener.onFailed(-2, "没有网络");
            }
            return;
        }


        // A new client is created per call, so no connection pool is shared between calls.
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, body);

        Request request2;
        // A null authorization leaves the header out rather than sending an empty one.
        if (authorization != null) {
            request2 = new Request.Builder().url(url).addHeader("Authorization", authorization).post(requestBody).build();
        } else {
            request2 = new Request.Builder().url(url).post(requestBody).build();
        }
        Call call = client.newCall(request2);
        try {
            Response response = call.execute();
            // With a body present, 200 sends the body text to onSuccess, 401 reports "Login
            // expired", and other codes report an empty message. A null body triggers no callback.
            if (response.body() != null) {
                if (response.code() == 200) {
                    try {
                        listener.onSuccess(response.body().string());
                    } catch (IOException e) {
                        listener.onFailed(-1, "");
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    listener.onFailed(-1, "Login expired");
                } else {
                    listener.onFailed(-1, "");
                }
            }
            response.close();

        } catch (IOException e) {
            listener.onFailed(-1, "");
            e.printStackTrace();
        }

    }

    /**
     * Each call starts its own unpooled thread, and the listener runs on that background thread,
     * so UI updates must be posted back to the main thread.
     */
    public static void postRequestAsync(final String url, final String authorization, final String body, final NetWorkInterface listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                postRequest(url, authorization, body, listener);
            }
        };
        new Thread(runnable).start();
    }

}
