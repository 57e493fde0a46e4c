/*
 * Caches a single-argument function per argument in a concurrent map of futures. putIfAbsent lets
 * exactly one caller install and run the task for an argument, on its own thread, while others
 * wait on the same future. Initial values are stored as already-completed futures. Binary removal
 * tests only finished entries and removes each one only if it still holds the value that was
 * tested.
 */
package net.dranerex.util.cache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.UnaryFunction;

public class FutureConcurrentCache<A, V> extends AbstractFutureCache<A, V> implements CachedUnaryFunction<A, V> {
    final UnaryFunction<? super A, ? extends V> function;
    /**
     * ConcurrentHashMap takes no null keys, so a null argument throws NullPointerException.
     */
    final ConcurrentMap<A, Future<V>> map;

    protected FutureConcurrentCache(UnaryFunction<? super A, ? extends V> function) {
        this(function, Collections.<A, V>emptyMap());
    }

    protected FutureConcurrentCache(UnaryFunction<? super A, ? extends V> function, Map<? extends A, ? extends V> initialValues) {
        this.function = function;
        // Sized for the initial values, with at least the default capacity of 16.
        map = new ConcurrentHashMap<A, Future<V>>(Math.max(16, initialValues.size()));
        
        for(Map.Entry<? extends A, ? extends V> entry: initialValues.entrySet()) {
            // Wrapping lets a null initial value be stored, since the map itself takes no null
            // values.
            map.put(entry.getKey(), new CompletedFuture<V>(entry.getValue()));
        }
    }
    
    public static <A, V> FutureConcurrentCache<A, V> create(UnaryFunction<? super A, ? extends V> function) {
        FutureConcurrentCache<A, V> cache = new FutureConcurrentCache<A, V>(function);
        init(function, cache);
        return cache;
    }
    
    public static <A, V> FutureConcurrentCache<A, V> create(UnaryFunction<? super A, ? extends V> function, Map<? extends A, ? extends V> initialValues) {
        FutureConcurrentCache<A, V> cache = new FutureConcurrentCache<A, V>(function, initialValues);
        init(function, cache);
        return cache;
    }

    protected Future<? extends V> createFuture(final A argument) {
        FutureTask<V> futureTask = new FutureTask<V>(new Callable<V>() {
            public V call() {
                return function.evaluate(argument);
            }
        });
        // Returns the future another thread already installed, if any; then this task is discarded
        // unrun.
        Future<V> futureResult = map.putIfAbsent(argument, futureTask);
        if (futureResult == null) {
            futureResult = futureTask;
            // Runs on the caller's thread; a thrown exception is captured in the future and
            // surfaces as ExecutionException from get.
            futureTask.run();
        }
        return futureResult;
    }

    protected Future<? extends V> getFuture(A argument) {
        return map.get(argument);
    }

    protected boolean removeFuture(Future<? extends V> futureResult, A argument) {
        // Two-argument removal removes only if the entry still holds this future.
        return map.remove(argument, futureResult);
    }

    public final void removeAll(BinaryPredicate<? super A, ? super V> predicate) {
        for (Map.Entry<A, Future<V>> entry : map.entrySet()) {
            Future<V> future = entry.getValue();
            // Entries still computing are skipped rather than waited for.
            if (future != null && future.isDone()) {
                V value;
                try {
                    value = future.get();
                } catch (InterruptedException e) {
                    // Entries whose value cannot be read are skipped; being done, get does not
                    // block.
                    continue;
                } catch (ExecutionException e) {
                    continue;
                }
                A key = entry.getKey();
                if (predicate.test(key, value)) {
                    // Removes by instance, so an entry recomputed since the test stays.
                    remove(key, value);
                }
            }

        }
    }

    protected Set<A> argumentSet() {
        // A live key view, so removal through it deletes map entries.
        return map.keySet();
    }
    
    /**
     * A future that is complete from construction: it cannot be cancelled and get returns at once,
     * ignoring any timeout.
     */
    static final class CompletedFuture<V> implements Future<V> {

        private final V value;
        
        CompletedFuture(V value) {
            this.value = value;
        }
        
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean isDone() {
            return true;
        }

        public V get() throws InterruptedException, ExecutionException {
            return value;
        }

        public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return value;
        }
    }
}
