/*
 * Computes each value at most once per installed future. Concurrent callers for one argument share
 * a single future and wait on it. Subclasses supply how a future is looked up, installed and
 * removed. evaluate loops until a future yields a value. A cancelled future is dropped and the
 * value is computed again. A failed future is dropped so a later call retries, and its cause is
 * rethrown unchecked.
 */
package net.dranerex.util.cache;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import net.dranerex.util.Throwables;

abstract class AbstractFutureCache<A, V> extends AbstractCacheSupport<A, V> {

    public final V evaluate(final A argument) {
        boolean interrupted = false;
        try {
            while (true) {
                Future<? extends V> futureResult = getFuture(argument);
                // createFuture may return null if the entry was cleared between installing and
                // reading it; another attempt is made until a future is obtained.
                while (futureResult == null) {
                    futureResult = createFuture(argument);
                }
                try {

                    return futureResult.get();
                } catch (CancellationException ce) {
                    // Drops only this cancelled future, if it is still installed, then loops to
                    // install and run a new one.
                    removeFuture(futureResult, argument);
                } catch (ExecutionException ee) {
                    removeFuture(futureResult, argument);
                    // Without the removal, the failure would stay cached and every later call
                    // would rethrow it.
                    throw Throwables.toUnchecked(ee.getCause());
                } catch (InterruptedException ie) {
                    // An interrupt does not abandon the wait; the loop waits again and the flag is
                    // restored on exit.
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected abstract Future<? extends V> getFuture(A argument);

    protected abstract Future<? extends V> createFuture(A argument);

    protected abstract boolean removeFuture(Future<? extends V> future, A argument);

    /**
     * Removes only a completed entry holding this very instance; removeFuture leaves an entry that
     * was replaced meanwhile. A failed or cancelled entry holds no value, so it is not removed.
     */
    public final boolean remove(A argument, V value) {
        Future<? extends V> future = getFuture(argument);
        try {
            if (future != null && future.isDone() && future.get() == value && removeFuture(future, argument)) {
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports that nothing was removed.
            Thread.currentThread().interrupt();
            return false;
        } catch (ExecutionException e) {
            return false;
        } catch (CancellationException e) {
            return false;
        }
    }
}
