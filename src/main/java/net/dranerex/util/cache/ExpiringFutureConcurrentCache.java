/*
 * Caches a single-argument function's results per argument, each stamped at creation. An entry is
 * valid while its age in milliseconds does not exceed the expiration. The expiration is kept here
 * as well, for subclasses that compare stamps themselves.
 */
package net.dranerex.util.cache;

import org.apache.commons.functor.UnaryFunction;
import org.apache.commons.functor.adapter.IgnoreLeftFunction;
import org.apache.commons.functor.adapter.IgnoreLeftPredicate;

public class ExpiringFutureConcurrentCache<A, V> extends ValidatingFutureConcurrentCache<A, V, ExpiringValue<V>> {

    /**
     * Read by PurgingFutureConcurrentCache.purge to judge stale entries.
     */
    private final long expiration;

    /**
     * The adapters turn the unary validator, wrapper and unwrapper into binary ones that ignore
     * the argument. Expiration is in milliseconds.
     */
    protected ExpiringFutureConcurrentCache(UnaryFunction<? super A, ? extends V> function, int expiration) {
        super(function,
        		new IgnoreLeftPredicate<A, ExpiringValue<V>>(new ExpiringValue.Validator(expiration)),
        		new IgnoreLeftFunction<A, V, ExpiringValue<V>>(new ExpiringValue.Wrapper<V>()), 
        		new IgnoreLeftFunction<A, ExpiringValue<V>, V>(new ExpiringValue.Unwrapper<V>()));
        
        this.expiration = expiration;
    }
    
    public static <A, V> ExpiringFutureConcurrentCache<A, V> create(UnaryFunction<? super A, ? extends V> function, int expiration) {
        ExpiringFutureConcurrentCache<A, V> cache = new ExpiringFutureConcurrentCache<A, V>(function, expiration);
        // Registers the cache and hands it to the function if that function is cache-aware.
        init(function, cache);
        return cache;
    }

    public long getExpiration() {
        return expiration;
    }
}
