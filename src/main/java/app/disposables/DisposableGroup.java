/*
 * Groups Disposables so they can be disposed together. add keeps items in a lazily created list
 * until the group is disposed, and after that it disposes each new item at once. delete detaches
 * an item without disposing it, while remove detaches it and then disposes it. dispose sets the
 * flag and takes the list under the monitor, then hands that list to disposeAll outside the lock.
 */
package app.disposables;

import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DisposableGroup implements Disposable, DisposableContainer{

    /**
     * Created on the first add and reset to null by dispose, so null means nothing was added yet
     * or the group is disposed.
     */
    public List<Disposable> disposables;

    /**
     * Volatile so the unlocked early checks see a dispose from another thread; each check is
     * repeated inside synchronized.
     */
    public volatile boolean disposed;

    public DisposableGroup() {
    }


    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if(!disposed){
            synchronized (this){
                // Recheck, because another thread may have disposed the group between the unlocked
                // check and taking the monitor.
                if(disposed){
                    return false;
                }
                List<Disposable> disposableList = disposables;
                // LinkedList.remove matches by equals and drops only the first occurrence, so an
                // item added twice stays in once.
                if(disposableList != null && disposableList.remove(disposable)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        if(delete(disposable)){
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable,"d is null");
        if(!disposed){
            synchronized (this){
                if(!disposed){
                    List<Disposable> disposableList = disposables;
                    if(disposableList == null){
                        disposableList = new LinkedList<>();
                        disposables = disposableList;
                    }
                    // Duplicates are accepted; the same item added twice is disposed twice.
                    disposableList.add(disposable);
                    return true;
                }
            }
        }

        // Reached only when the group is already disposed; the item is disposed here and the
        // caller gets false.
        disposable.dispose();
        return false;
    }

    public void disposeAll(List<Disposable> disposables){
        if(disposables == null){
            return;
        }
        List<Throwable> errors = null;
        // Every item is tried even after one throws; only fatal errors, rethrown by throwIfFatal,
        // stop the loop early.
        for (Disposable disposable : disposables) {
            try {
                disposable.dispose();
            }catch (Throwable e){
                Exceptions.throwIfFatal(e);
                if(errors == null){
                    errors = new ArrayList<>();
                }
                errors.add(e);
            }
        }

        if(errors != null){
            // One failure is rethrown on its own as an unchecked throwable; two or more are thrown
            // together as a CompositeException.
            if(errors.size() == 1){
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public void dispose() {
        if(disposed){
            return;
        }
        List<Disposable> disposableList;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            disposableList = disposables;
            // Detaching the list under the lock means a concurrent add either lands before this
            // point and is disposed below, or sees the flag and disposes its own item.
            disposables = null;
        }

        // Runs outside the monitor, so dispose callbacks that call back into this group do not run
        // while the lock is held.
        disposeAll(disposableList);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
