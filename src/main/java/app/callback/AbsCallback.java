package app.callback;

/**
 * Every Callback method except onSuccess gets an empty default here, so subclasses implement only
 * the hooks they use.
 */
public abstract class AbsCallback<T> implements Callback<T> {

    @Override
    public void onStart(te.d_2<T, ? extends te.d_2> request) {

    }

    @Override
    public void onCacheSuccess(re.d_2<T> response) {

    }

    @Override
    public void onError(re.d_2<T> response) {
        Throwable exception = response.d();
        ue.d_2.a(exception);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void uploadProgress(re.c_2 progress) {

    }

    @Override
    public void downloadProgress(re.c_2 progress) {

    }
}
