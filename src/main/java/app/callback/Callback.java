package app.callback;

import convert.Converter;
import http.HttpRequest;
import http.HttpResponse;
import model.Progress;

/**
 * Adds request start, cache, success, error, finish and progress hooks on top of Converter.
 */
public interface Callback<T> extends Converter<T> {

    void onStart(HttpRequest<T, ? extends HttpRequest> request);

    void onCacheSuccess(HttpResponse<T> response);

    void onSuccess(HttpResponse<T> response);

    void onError(HttpResponse<T> response);

    void onFinish();

    void uploadProgress(Progress progress);

    void downloadProgress(Progress progress);
}
