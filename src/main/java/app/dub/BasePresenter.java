/*
 * Builds an RxErrorHandler bound to the given Context and keeps the passed RxPermissions in view;
 * loading starts false and nothing shown here changes it.
 */
package app.dub;

import android.content.Context;

import java.net.UnknownHostException;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import rxpermissions.RxPermissions;
import rxpermissions.RxPermissions;

public class BasePresenter {

    public RxPermissions view;
    public RxErrorHandler errorHandler;
    public boolean loading = false;

    /**
     * solneViaView is stored as given with no null check, so view is null if the caller passes
     * null.
     */
    public BasePresenter(Context context, RxPermissions solneViaView) {
        this.errorHandler = RxErrorHandler
                .builder()
                .with(context)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        boolean networkError = t instanceof UnknownHostException;
                    }
                }).build();
        this.view = solneViaView;
    }
}
