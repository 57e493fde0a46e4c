/*
 * Caches the single result of a no-argument function in one atomic slot holding a future. The
 * first caller to install its task runs the function on its own thread. Others read the installed
 * future and wait for it. Every removal compares against the future it saw, so a newer computation
 * installed meanwhile is never dropped. The argument set is a view of at most one null element,
 * which backs the inherited removal and retention operations.
 */
package net.dranerex.util.cache;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.Function;

public class FunctionCache<V> extends AbstractFutureCache<Void, V> implements CachedFunction<V> {
    final Function<? extends V> function;
    private final AtomicReference<Future<? extends V>> value = new AtomicReference<Future<? extends V>>();

    public FunctionCache(Function<? extends V> function) {
        this.function = function;
    }
    
    public static <V> FunctionCache<V> create(Function<? extends V> function) {
        FunctionCache<V> cache = new FunctionCache<V>(function);
        init(cache);
        return cache;
    }

    public final V evaluate() {
        // Null fills the Void argument, which is never used.
        return evaluate(null);
    }

    protected Future<? extends V> createFuture(Void ignore) {
        FutureTask<V> futureTask = new FutureTask<V>(new Callable<V>() {
            public V call() {
                return function.evaluate();
            }
        });
        Future<? extends V> futureResult;
        // Only the caller whose compare-and-set succeeds runs the function; the others share its
        // future.
        if (value.compareAndSet(null, futureTask)) {
            futureResult = futureTask;
            futureTask.run();
        } else {
            // May read null if the slot was cleared in between; evaluate then tries again.
            futureResult = value.get();
        }
        return futureResult;
    }

    protected Future<? extends V> getFuture(Void ignore) {
        return value.get();
    }

    protected boolean removeFuture(Future<? extends V> futureResult, Void ignore) {
        // Fails if the slot was replaced or cleared meanwhile, leaving the newer state in place.
        return value.compareAndSet(futureResult, null);
    }

    public int size() {
        return value.get() == null ? 0 : 1;
    }

    public void clear() {
        // Unconditional; callers already waiting on the old future still receive its result.
        value.set(null);
    }

    public void remove(Void argument) {
        clear();
    }

    public void removeAll(BinaryPredicate<? super Void, ? super V> binaryPredicate) {
        Future<? extends V> future = value.get();
        // Only a finished computation is tested; one still running is left alone, and a failed one
        // is skipped.
        if (future != null && future.isDone()) {
            try {
                if (binaryPredicate.test(null, future.get())) {
                    // Compare-and-set against the future that was tested, so a newer result is not
                    // removed.
                    value.compareAndSet(future, null);
                }
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException ignore) {
            }
        }
    }

    protected Set<Void> argumentSet() {
        return new AbstractSet<Void>() {

            public Iterator<Void> iterator() {
                return new Iterator<Void>() {
                    private Future<? extends V> future;
                    private boolean read;

                    public boolean hasNext() {
                        if (read) {
                            return false;
                        }
                        if (future != null) {
                            return true;
                        }
                        // Remembers the future it saw, so remove clears that future only if it is
                        // still installed.
                        future = value.get();
                        return future != null;
                    }

                    public Void next() {
                        if (read) {
                            throw new NoSuchElementException();
                        }
                        read = true;
                        return null;
                    }

                    public void remove() {
                        value.compareAndSet(future, null);
                    }
                };
            }

            public int size() {
                return FunctionCache.this.size();
            }
        };
    }
}
