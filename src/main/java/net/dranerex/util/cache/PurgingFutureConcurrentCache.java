/*
 * Adds periodic purging to the expiring cache: every purgePeriod+1 evaluations, entries older than
 * the expiration are removed before the lookup.
 */
package net.dranerex.util.cache;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.UnaryFunction;

public class PurgingFutureConcurrentCache<A, V> extends ExpiringFutureConcurrentCache<A, V> {

    private final AtomicInteger counter = new AtomicInteger(0);
    private final int purgePeriod;

    protected PurgingFutureConcurrentCache(UnaryFunction<? super A, ? extends V> function, int expiration, int purgePeriod) {
        super(function, expiration);
        this.purgePeriod = purgePeriod;
    }
    
    public static <A, V> PurgingFutureConcurrentCache<A, V> create(UnaryFunction<? super A, ? extends V> function, int expiration, int purgePeriod) {
        PurgingFutureConcurrentCache<A, V> cache = new PurgingFutureConcurrentCache<A, V>(function, expiration, purgePeriod);
        init(function, cache);
        return cache;
    }

    @Override
    public V evaluate(A arg) {
        // The call that reads purgePeriod purges and resets the count; with purgePeriod 3, calls
        // one to three read 0 to 2 and the fourth purges.
        if (counter.getAndIncrement() == purgePeriod) {
            purge();
            counter.set(0);
        }
        return super.evaluate(arg);
    }

    public void purge() {
        // One time reading is shared by every entry, so all are judged at the same moment.
        final long millis = System.currentTimeMillis();
        getCache().removeAll(new BinaryPredicate<A, ExpiringValue<?>>() {
            public boolean test(A left, ExpiringValue<?> right) {
                // The same bound as the validator: an entry is stale only when its age exceeds the
                // expiration.
                return millis - right.stamp > getExpiration();
            }
        });
    }
}
