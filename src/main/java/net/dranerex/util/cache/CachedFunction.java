package net.dranerex.util.cache;

import org.apache.commons.functor.Function;

/**
 * A no-argument function's cache uses Void as its argument type, so the argument is always null.
 */
public interface CachedFunction<V> extends Function<V>, Cached<Void, V> {

}
