/*
 * Lets a function receive the cache that wraps it, so it can manage its own cached entries.
 */
package net.dranerex.util.cache;

import org.apache.commons.functor.UnaryFunction;

public interface CacheAwareUnaryFunction<A,V> extends UnaryFunction<A,V> {

    void setCacheManager(Cached<A,V> cache);

}
