/*
 * Stand-in for OkGo's request base (com.lzy.okgo.request.base.Request), under the name the app
 * uses. It builds an OkHttp request from its url, headers and body, runs it on OkHttp's threads,
 * retries it on I/O failure retryCount times, converts the answer with the callback and reports
 * start, success or error, and finish on the main thread.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.callback.Callback;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class HttpRequest<T, R extends HttpRequest> {

    private static Handler mainHandler;

    protected String url;
    protected Object tag;
    protected int retryCount;
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public R header(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    /**
     * A request here starts with retryCount 0, so it is never retried unless this is called; OkGo
     * instead starts from its global retry count, which is 3 unless changed.
     */
    public R retryCount(int count) {
        retryCount = count;
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The body this request sends (null for none). */
    protected abstract RequestBody generateRequestBody();

    /** The OkHttp request for body. */
    public abstract Request build(RequestBody body);

    /** A request builder holding this request's headers. */
    protected Request.Builder newRequestBuilder(RequestBody body) {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    public void execute(final Callback<T> callback) {
        final Request request;
        try {
            request = build(generateRequestBody());
        } catch (RuntimeException e) {
            post(() -> {
                callback.onError(new HttpResponse<>(null, 0, e));
                callback.onFinish();
            });
            return;
        }
        post(() -> callback.onStart(this));
        HttpRequestFactory.getInstance().getClient().newCall(request).enqueue(new okhttp3.Callback() {
            private int tries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (tries++ < retryCount && !call.isCanceled()) {
                    call.clone().enqueue(this);
                    return;
                }
                post(() -> {
                    callback.onError(new HttpResponse<>(null, 0, e));
                    callback.onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                // Any status outside 200–299 becomes an error here; OkGo's default cache policy
                // fails only on 404 and 5xx and converts the other codes.
                if (!response.isSuccessful()) {
                    response.close();
                    post(() -> {
                        callback.onError(new HttpResponse<>(null, code, new IOException("HTTP " + code)));
                        callback.onFinish();
                    });
                    return;
                }
                try {
                    T body = callback.convertResponse(response);
                    post(() -> {
                        callback.onSuccess(new HttpResponse<>(body, code, null));
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    post(() -> {
                        callback.onError(new HttpResponse<>(null, code, t));
                        callback.onFinish();
                    });
                }
            }
        });
    }

    static void post(Runnable runnable) {
        synchronized (HttpRequest.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
