/*
 * Supplies a base Callback whose hooks do nothing by default, so subclasses override only what
 * they need; onSuccess is left to subclasses.
 */
package app.callback;

import http.HttpRequest;
import http.HttpResponse;
import model.Progress;

public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onStart(HttpRequest<T, ? extends HttpRequest> request) {

    }

    @Override
    public void onCacheSuccess(HttpResponse<T> response) {

    }

    @Override
    public void onError(HttpResponse<T> response) {
        // An error response that carries no exception produces no output at all.
        Throwable exception = response.getException();
        if (exception != null) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void uploadProgress(Progress progress) {

    }

    @Override
    public void downloadProgress(Progress progress) {

    }
}
