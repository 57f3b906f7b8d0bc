package channel;

import aj.b_2;

public abstract class NoOfferChannel<T> implements b_2<T> {

    /**
     * Final, so no subclass can support offer. Every call throws.
     */
    @Override
    public final boolean offer(T data) {
        throw new UnsupportedOperationException("Should not be called");
    }
}
