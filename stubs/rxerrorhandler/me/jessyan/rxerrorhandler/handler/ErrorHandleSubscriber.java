/*
 * Stand-in for RxErrorHandler (me.jessyan:rxerrorhandler 2.x), which the registry does not serve:
 * an RxJava 2 Observer whose errors go to the RxErrorHandler; subclasses implement onNext.
 */
package me.jessyan.rxerrorhandler.handler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import me.jessyan.rxerrorhandler.core.RxErrorHandler;

public abstract class ErrorHandleSubscriber<T> implements Observer<T> {

    private final RxErrorHandler handler;

    public ErrorHandleSubscriber(RxErrorHandler rxErrorHandler) {
        this.handler = rxErrorHandler;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        handler.handleError(t);
    }
}
