package app.disposables;

import reactive.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one current Disposable; replace and dispose act on it atomically through DisposableRefs.
 */
public final class SequentialDisposable extends AtomicReference<Disposable> implements Disposable{

    private static final long serialVersionUID = -754898800686245608L;

    public SequentialDisposable() {
    }

    public SequentialDisposable(Disposable initialDisposable) {
        // lazySet is enough here because no other thread can see this instance yet.
        lazySet(initialDisposable);
    }

    public boolean replace(Disposable next){
        return DisposableRefs.replace(this,next);
    }

    @Override
    public void dispose() {
        DisposableRefs.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableRefs.isDisposed(get());
    }
}
