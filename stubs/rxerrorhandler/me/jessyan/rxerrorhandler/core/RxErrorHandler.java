/*
 * Stand-in for RxErrorHandler (me.jessyan:rxerrorhandler 2.x), which the registry does not serve:
 * holds a context and a ResponseErrorListener, and hands every error of a subscription to it.
 */
package me.jessyan.rxerrorhandler.core;

import android.content.Context;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

public final class RxErrorHandler {

    private final Context context;
    private final ResponseErrorListener listener;

    private RxErrorHandler(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Hands the error to the listener (used by ErrorHandleSubscriber). */
    public void handleError(Throwable throwable) {
        if (listener != null) {
            listener.handleResponseError(context, throwable);
        }
    }

    public static final class Builder {
        private Context context;
        private ResponseErrorListener listener = ResponseErrorListener.EMPTY;

        private Builder() {
        }

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder responseErrorListener(ResponseErrorListener listener) {
            this.listener = listener;
            return this;
        }

        public RxErrorHandler build() {
            if (context == null) {
                throw new IllegalStateException("Context is required");
            }
            return new RxErrorHandler(this);
        }
    }
}
