package app.callback;

/**
 * Adds request start, cache, success, error, finish and progress hooks on top of ke.a_2.
 */
public interface Callback<T> extends ke.a_2<T> {

    void onStart(te.d_2<T, ? extends te.d_2> request);

    void onCacheSuccess(re.d_2<T> response);

    void onSuccess(re.d_2<T> response);

    void onError(re.d_2<T> response);

    void onFinish();

    void uploadProgress(re.c_2 progress);

    void downloadProgress(re.c_2 progress);
}
