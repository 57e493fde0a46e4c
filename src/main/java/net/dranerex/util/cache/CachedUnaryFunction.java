package net.dranerex.util.cache;

import org.apache.commons.functor.UnaryFunction;

/**
 * A single-argument function that also exposes management of its cached results.
 */
public interface CachedUnaryFunction<A, V> extends UnaryFunction<A, V>, Cached<A, V> {

}
