/*
 * Forwards the argument set, size, clear and single removal to a wrapped cache whose value type W
 * may differ from V. Every forward goes through getCache, so a subclass that overrides it
 * redirects all of them.
 */
package net.dranerex.util.cache;

import java.util.Set;

abstract class DelegatingCache<C extends AbstractCacheSupport<A, W>,A, V, W> extends AbstractCacheSupport<A, V>{

    private final C cache;

    public DelegatingCache(C cache) {
        this.cache = cache;
    }

    protected C getCache() {
        return cache;
    }

    protected Set<A> argumentSet() {
        return getCache().argumentSet();
    }

    public int size() {
        return getCache().size();
    }

    public void clear() {
        getCache().clear();
    }

    public void remove(A argument) {
        getCache().remove(argument);
    }
}
