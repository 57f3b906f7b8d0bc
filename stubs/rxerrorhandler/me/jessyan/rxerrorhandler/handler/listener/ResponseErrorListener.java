/*
 * Stand-in for RxErrorHandler (me.jessyan:rxerrorhandler 2.x), which the registry does not serve:
 * the callback that receives the errors of a subscription.
 */
package me.jessyan.rxerrorhandler.handler.listener;

import android.content.Context;

public interface ResponseErrorListener {

    void handleResponseError(Context context, Throwable t);

    ResponseErrorListener EMPTY = new ResponseErrorListener() {
        @Override
        public void handleResponseError(Context context, Throwable t) {
        }
    };
}
