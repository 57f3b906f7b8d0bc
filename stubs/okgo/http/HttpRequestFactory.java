/*
 * Stand-in for OkGo (com.lzy.okgo.OkGo), an HTTP request layer over OkHttp that the registry does
 * not serve. Kept under the names the app calls. It holds the OkHttpClient, starts requests and
 * cancels them; the requests run for real through OkHttp.
 */
package http;

import android.app.Application;

import app.request.PlainRequestBuilder;
import app.request.SignedRequestBuilder;
import okhttp3.OkHttpClient;

public class HttpRequestFactory {

    private static final HttpRequestFactory INSTANCE = new HttpRequestFactory();

    private Application context;
    private OkHttpClient client;

    public static HttpRequestFactory getInstance() {
        return INSTANCE;
    }

    /** A POST to url. */
    public static <T> PlainRequestBuilder<T> newRequest(String url) {
        return new PlainRequestBuilder<>(url);
    }

    /** A GET of url. */
    public static <T> SignedRequestBuilder<T> get(String url) {
        return new SignedRequestBuilder<>(url);
    }

    public HttpRequestFactory init(Application app) {
        context = app;
        return this;
    }

    public Application getContext() {
        return context;
    }

    public HttpRequestFactory setClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
        return this;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public void cancelAll() {
        getClient().dispatcher().cancelAll();
    }

    /** Cancels the waiting and running requests that carry this tag. */
    public void cancelTag(Object tag) {
        for (okhttp3.Call call : getClient().dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
        for (okhttp3.Call call : getClient().dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
    }
}
