/*
 * Builds an OkHttp POST request from the given body, plus the URL and tag held by the base
 * builder.
 */
package app.request;

import okhttp3.Request;
import okhttp3.RequestBody;
import network.BaseRequestBuilderA;

public class PlainRequestBuilder<T> extends BaseRequestBuilderA<T, PlainRequestBuilder<T>> {
    public PlainRequestBuilder(String url) {
        super(url);
    }

    @Override
    public Request build(RequestBody request) {
        // The body both seeds newRequestBuilder and becomes the POST payload.
        return newRequestBuilder(request)
                .post(request)
                .url(url)
                .tag(tag)
                .build();
    }
}
