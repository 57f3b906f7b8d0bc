/*
 * Holds five shared scheduler instances, created once when the class initializes. Four are built
 * by passing a Callable to a kj.a_2 factory method, and each Callable returns the DEFAULT of a
 * nested holder class. Java initializes a holder only when its DEFAULT is first read, so each of
 * those four underlying schedulers is built only when its Callable is called. The fifth comes
 * straight from m_2.d().
 */
package scheduler;

import fj.l_2;
import fj.m_2;

import java.util.concurrent.Callable;

import si.k_2;

public final class Schedulers {
    public static final k_2 newThreadScheduler;
    public static final k_2 computationScheduler;
    public static final k_2 immediateScheduler;
    public static final k_2 trampolineScheduler;
    public static final k_2 singleScheduler;


    static {
        trampolineScheduler = kj.a_2.g(new TrampolineCallable());
        computationScheduler = kj.a_2.d(new ComputationCallable());
        newThreadScheduler = kj.a_2.e(new NewThreadCallable());

        immediateScheduler = m_2.d();
        singleScheduler = kj.a_2.f(new SingleCallable());
    }

    /**
     * The stored computation scheduler goes through kj.a_2.k on every call instead of the field
     * being returned directly.
     */
    public static k_2 getComputationScheduler() {
       return kj.a_2.k(computationScheduler);
    }

    /**
     * Uses the same pattern as the computation getter, but through kj.a_2.m.
     */
    public static k_2 getNewThreadScheduler() {
        return kj.a_2.m(newThreadScheduler);
    }



    /**
     * Represents the call for the computation scheduler.
     */
    public static final class ComputationCallable implements Callable<k_2> {
        @Override
        public k_2 call() throws Exception {
            return ComputationHolder.DEFAULT;
        }
    }

    /**
     * Represents the call for the new thread scheduler.
     */
    public static final class NewThreadCallable implements Callable<k_2> {
        @Override
        public k_2 call() throws Exception {
            return NewThreadHolder.DEFAULT;
        }
    }

    /**
     * This holder initializes on the first read of DEFAULT, which ComputationCallable.call
     * triggers.
     */
    public final static class ComputationHolder {
        public static final k_2 DEFAULT = new fj.b_2();
    }

    /**
     * Holds the lazily created trampoline scheduler.
     */
    public final static class TrampolineHolder {
        public static final k_2 DEFAULT = new l_2();
    }

    public static final class SingleCallable implements Callable<k_2> {
        @Override
        public k_2 call() throws Exception {
            return SingleHolder.DEFAULT;
        }
    }
    public final static class SingleHolder {
        public static final k_2 DEFAULT = new fj.e_2();
    }
    public final static class NewThreadHolder {
        public static final k_2 DEFAULT = new fj.d_2();
    }

    /**
     * Represents the call for the trampoline scheduler.
     */
    public static final class TrampolineCallable implements Callable<k_2> {
        @Override
        public k_2 call() throws Exception {
            return TrampolineHolder.DEFAULT;
        }
    }
}
