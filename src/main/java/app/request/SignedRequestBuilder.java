/*
 * Builds an OkHttp GET request with the URL and tag held by the base builder.
 */
package app.request;

import okhttp3.Request;
import okhttp3.RequestBody;
import network.BaseRequestBuilderB;

public class SignedRequestBuilder<T> extends BaseRequestBuilderB<T, SignedRequestBuilder<T>> {
    public SignedRequestBuilder(String url) {
        super(url);
    }

    @Override
    public Request build(RequestBody request) {
        // The body only reaches newRequestBuilder; get() sends no payload.
        return newRequestBuilder(request)
                .get()
                .url(url)
                .tag(tag)
                .build();
    }
}
