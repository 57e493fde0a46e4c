/*
 * Pairs a value with the wall-clock time at which it was wrapped. It supplies the wrapper,
 * unwrapper and age check that the expiring caches plug in.
 */
package net.dranerex.util.cache;

import org.apache.commons.functor.UnaryFunction;
import org.apache.commons.functor.UnaryPredicate;

class ExpiringValue<V> {

    final V value;
    final long stamp;

    public ExpiringValue(V value, long stamp) {
        this.value = value;
        this.stamp = stamp;
    }

    static class Wrapper<V> implements UnaryFunction<V, ExpiringValue<V>> {
        public ExpiringValue<V> evaluate(V value) {
            // The stamp is taken when the value is wrapped, after the function has returned, not
            // when the computation starts.
            return new ExpiringValue<V>(value, System.currentTimeMillis());
        }
    }

    static class Unwrapper<V> implements UnaryFunction<ExpiringValue<? extends V>, V> {
        public V evaluate(ExpiringValue<? extends V> wrappedValue) {
            return wrappedValue.value;
        }
    }

    static class Validator implements UnaryPredicate<ExpiringValue<?>> {

        private final long expiration;

        public Validator(long expiration) {
            this.expiration = expiration;
        }

        public boolean test(ExpiringValue<?> stampedValue) {
            // Valid while the age does not exceed the expiration; with expiration 1000 and stamp
            // 5000, a check at 6000 passes and one at 6001 fails.
            return System.currentTimeMillis() - stampedValue.stamp <= expiration;
        }
    }
}
