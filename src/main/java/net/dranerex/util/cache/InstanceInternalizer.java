/*
 * Canonicalises instances: the identity function makes each value its own key. evaluate(x) returns
 * the first stored instance equal to x and stores x itself when none is present.
 */
package net.dranerex.util.cache;

import org.apache.commons.functor.UnaryFunction;
import org.apache.commons.functor.core.Identity;

public class InstanceInternalizer<V> extends FutureConcurrentCache<V, V> {

    @SuppressWarnings("unchecked")
    private final static UnaryFunction IDENTITY = new Identity();

    protected InstanceInternalizer() {
        super(IDENTITY);
    }

    public static <V> InstanceInternalizer<V> create() {
        InstanceInternalizer<V> cache = new InstanceInternalizer<V>();
        // Registers only; the identity function is not cache-aware.
        init(cache);
        return cache;
    }
}
