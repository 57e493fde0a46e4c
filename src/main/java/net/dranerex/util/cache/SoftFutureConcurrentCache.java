/*
 * Holds a FutureConcurrentCache through a soft reference, so the collector may drop all cached
 * values at once under memory pressure. getCache rebuilds an empty cache on demand, and every
 * operation goes through it. A cache dropped this way loses all its entries together, and the next
 * call starts empty.
 */
package net.dranerex.util.cache;

import java.lang.ref.SoftReference;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.UnaryFunction;

public class SoftFutureConcurrentCache<A, V> extends DelegatingCache<FutureConcurrentCache<A,V>,A,V,V> implements CachedUnaryFunction<A, V> {

    /**
     * Starts out empty, so the first getCache call builds the inner cache.
     */
    private volatile SoftReference<FutureConcurrentCache<A,V>> cacheref = new SoftReference<FutureConcurrentCache<A,V>>(null);
    private final UnaryFunction<? super A, ? extends V> function;
    private final Object monitor = new Object();
    
    protected SoftFutureConcurrentCache(UnaryFunction<? super A, ? extends V> function) {
        // The delegate field is not used, because getCache is overridden to supply the cache.
        super(null);
        this.function = function;
    }
    
    public static <A, V> SoftFutureConcurrentCache<A, V> create(UnaryFunction<? super A, ? extends V> function) {
        SoftFutureConcurrentCache<A, V> cache = new SoftFutureConcurrentCache<A, V>(function);
        init(function, cache);
        return cache;
    }
    
    public V evaluate(A argument) {
        return getCache().evaluate(argument);
    }

    @Override
    protected FutureConcurrentCache<A,V> getCache() {
        FutureConcurrentCache<A,V> cache = cacheref.get();
        if (cache == null) {
            // Double-checked under the monitor: the volatile reference is read again so only one
            // replacement cache is built.
            synchronized (monitor) {
                cache = cacheref.get();
                if (cache == null) {
                    cache = new FutureConcurrentCache<A, V>(function);
                    cacheref = new SoftReference<FutureConcurrentCache<A, V>>(cache);
                }
            }
        }
        return cache;
    }

    public void clear() {
        synchronized (monitor) {
            // Drops the whole inner cache; the next call builds an empty one. Threads still
            // holding the old cache may finish their work on it.
            cacheref.clear();
        }
    }

    public void removeAll(BinaryPredicate<? super A, ? super V> predicate) {
        getCache().removeAll(predicate);
    }

    public boolean remove(A argument, V value) {
        return getCache().remove(argument, value);
    }
    
}
