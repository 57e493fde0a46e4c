/*
 * Base for the caches: it builds the removal and retention operations from a subclass's live
 * argument set plus a value-aware binary removal that each subclass supplies. The static init
 * methods are meant to run once right after construction, from each concrete class's factory
 * method. They give a cache-aware function its cache and enter the cache in the global register.
 * Removal by argument predicate walks the argument set's iterator. Removal by value predicate and
 * binary retention are routed to the subclass's binary removeAll.
 */
package net.dranerex.util.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.UnaryFunction;
import org.apache.commons.functor.UnaryPredicate;
import org.apache.commons.functor.adapter.IgnoreLeftPredicate;
import org.apache.commons.functor.core.composite.BinaryNot;
import org.apache.commons.functor.core.composite.UnaryNot;

abstract class AbstractCacheSupport<A, V> implements Cached<A, V> {
    
    /**
     * Lets a cache-aware function reach the cache that wraps it, then registers the cache the same
     * way as the one-argument init.
     */
    static <A, V> void init(UnaryFunction<? super A, ? extends V> function, Cached<A, V> cache) {
        if (function instanceof CacheAwareUnaryFunction<?,?>) {
            ((CacheAwareUnaryFunction<A, V>) function).setCacheManager(cache);
        }
        
        init(cache);
    }
    
    static void init(Cached<?, ?> cache) {
        // Registration lets CacheRegister.clearAll reach this cache.
        CacheRegister.add(cache);
    }
    
    public int size() {
        return argumentSet().size();
    }

    public void clear() {
        argumentSet().clear();
    }

    public void remove(A argument) {
        argumentSet().remove(argument);
    }

    public void removeAll(Collection<? extends A> arguments) {
        for (A argument : arguments) {
            remove(argument);
        }
    }

    public void removeAll(final UnaryPredicate<? super A> predicate) {
        // Relies on argumentSet being a live view, so iterator.remove deletes the cached entry
        // itself and not a copy.
        for (Iterator<A> iterator = argumentSet().iterator(); iterator.hasNext();) {
            if (predicate.test(iterator.next())) {
                iterator.remove();
            }
        }
    }

    public void removeAllValues(final UnaryPredicate<? super V> predicate) {
        // IgnoreLeftPredicate drops the argument and tests only the value, so this becomes a call
        // to the subclass's binary removeAll.
        removeAll(new IgnoreLeftPredicate<A, V>(predicate));
    }

    public void retainAll(final Collection<? extends A> arguments) {
        // Keeps only arguments contained in the given collection; an empty collection removes
        // every entry.
        retainAll(new UnaryPredicate<A>() {
            public boolean test(final A obj) {
                return arguments.contains(obj);
            }
        });
    }

    public void retainAll(UnaryPredicate<? super A> predicate) {
        // Negating the predicate turns retention into the iterator-based removal above.
        removeAll(new UnaryNot<A>(predicate));
    }

    public void retainAll(BinaryPredicate<? super A, ? super V> predicate) {
        // Dispatches to the subclass's binary removeAll with the negated predicate.
        removeAll(new BinaryNot<A, V>(predicate));
    }

    protected abstract Set<A> argumentSet();

    /**
     * Final identity equality and hashing make each instance a separate key in the register's weak
     * map, whatever a subclass defines.
     */
    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return super.equals(obj);
    }
}
