/*
 * Caches a no-argument function's result stamped with its time of creation, using the
 * ExpiringValue validator, wrapper and unwrapper with the given expiration. create registers the
 * cache; the function is not given the cache.
 */
package net.dranerex.util.cache;

import org.apache.commons.functor.Function;

public class ExpiringFunctionCache<V> extends ValidatingFunctionCache<V, ExpiringValue<V>> {
    protected ExpiringFunctionCache(Function<? extends V> function, int expiration) {
        super(function, new ExpiringValue.Validator(expiration), new ExpiringValue.Wrapper<V>(), new ExpiringValue.Unwrapper<V>());
    }

    public static <V> ExpiringFunctionCache<V> create(Function<? extends V> function, int expiration) {
        ExpiringFunctionCache<V> cache = new ExpiringFunctionCache<V>(function, expiration);
        init(cache);
        return cache;
    }
}
