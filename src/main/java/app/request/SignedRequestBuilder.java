package app.request;

import http.HttpRequest;
import http.HttpResponse;
import network.BaseRequestBuilderB;

/**
 * Builder that issues a GET with its url and tag, where the plain builder posts instead.
 */
public class SignedRequestBuilder<T> extends BaseRequestBuilderB<T, SignedRequestBuilder<T>> {
    public SignedRequestBuilder(String url) {
        super(url);
    }

    @Override
    public HttpResponse build(HttpRequest request) {
        return newRequestBuilder(request)
                .get()
                .setUrl(url)
                .setTag(tag)
                .create();
    }
}
