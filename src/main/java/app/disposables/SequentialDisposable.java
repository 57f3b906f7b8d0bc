/*
 * Wraps a single swappable Disposable, built on an atomic reference and the helper's replace and
 * dispose operations.
 */
package app.disposables;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one current Disposable; replace and dispose act on it atomically through DisposableHelper.
 */
public final class SequentialDisposable extends AtomicReference<Disposable> implements Disposable{

    private static final long serialVersionUID = -754898800686245608L;

    public SequentialDisposable() {
    }

    public SequentialDisposable(Disposable initialDisposable) {
        // lazySet is enough in a constructor, since the object is not yet shared.
        lazySet(initialDisposable);
    }

    public boolean replace(Disposable next){
        // Swaps in next without disposing the previous value; if already disposed, next is
        // disposed and false returned.
        return DisposableHelper.replace(this,next);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        return DisposableHelper.isDisposed(get());
    }
}
