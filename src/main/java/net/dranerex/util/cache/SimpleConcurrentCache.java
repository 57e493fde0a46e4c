/*
 * Caches a single-argument function's results directly in a concurrent map, without futures. The
 * key set is the live argument set, so the inherited removal and retention operations act on the
 * map.
 */
package net.dranerex.util.cache;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.UnaryFunction;

@Deprecated
public class SimpleConcurrentCache<A, V> extends AbstractCacheSupport<A, V> implements CachedUnaryFunction<A, V> {

    private final ConcurrentMap<A, V> cache = new ConcurrentHashMap<A, V>();
    private final UnaryFunction<? super A, ? extends V> function;

    public SimpleConcurrentCache(UnaryFunction<? super A, ? extends V> function) {
        this.function = function;
    }

    public static <A, V> SimpleConcurrentCache<A, V> create(UnaryFunction<? super A, ? extends V> function) {
        SimpleConcurrentCache<A, V> cache = new SimpleConcurrentCache<A, V>(function);
        init(function, cache);
        return cache;
    }

    /**
     * Lookup and store are separate steps. Concurrent misses for one argument each run the
     * function, and the last put remains. A null result is returned but not stored, since the map
     * takes no nulls.
     */
    public V evaluate(A argument) {
        V value = cache.get(argument);
        if (value == null) {
            value = function.evaluate(argument);
            if (value != null) {
                cache.put(argument, value);
            }
        }
        return value;
    }

    public void removeAll(BinaryPredicate<? super A, ? super V> predicate) {
        for (Map.Entry<A, V> entry : cache.entrySet()) {
            if (predicate.test(entry.getKey(), entry.getValue())) {
                // Two-argument removal skips an entry replaced since it was tested.
                remove(entry.getKey(), entry.getValue());
            }
        }
    }

    protected Set<A> argumentSet() {
        return cache.keySet();
    }

    public boolean remove(A argument, V value) {
        return cache.remove(argument, value);
    }
}
