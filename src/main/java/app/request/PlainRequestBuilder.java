package app.request;

import http.HttpRequest;
import http.HttpResponse;
import network.BaseRequestBuilderA;

public class PlainRequestBuilder<T> extends BaseRequestBuilderA<T, PlainRequestBuilder<T>> {
    public PlainRequestBuilder(String url) {
        super(url);
    }

    @Override
    public HttpResponse build(HttpRequest request) {
        // Posts the given request as the body, sent to this builder's url with its tag.
        return newRequestBuilder(request)
                .post(request)
                .setUrl(url)
                .setTag(tag)
                .create();
    }
}
