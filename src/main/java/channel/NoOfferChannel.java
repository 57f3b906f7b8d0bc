/*
 * Base class for QueueDisposable implementations that refuse offer. offer always throws
 * UnsupportedOperationException, and the other queue methods are left to subclasses.
 */
package channel;

import io.reactivex.internal.fuseable.QueueDisposable;

public abstract class NoOfferChannel<T> implements QueueDisposable<T> {

    @Override
    public final boolean offer(T data) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
