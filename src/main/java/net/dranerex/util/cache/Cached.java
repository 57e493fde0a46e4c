/*
 * Declares the management operations shared by every cache, for both single-argument and
 * no-argument functions. Removal and retention work by argument, by collection, or by predicates
 * on the argument, the value or both.
 */
package net.dranerex.util.cache;

import java.util.Collection;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.UnaryPredicate;

/**
 * Cache management role.
 *
 * @param <A> the type of function argument(s)
 * @param <V> the value type
 */
public interface Cached<A, V> {

    int size();

    void clear();

    void remove(A argument);

    /**
     * Removes the entry only while it still maps to the given value, and returns whether it did.
     */
    boolean remove(A argument, V value);

    void removeAll(Collection<? extends A> arguments);

    void removeAll(UnaryPredicate<? super A> predicate);

    /**
     * Tests cached values only, whatever their arguments.
     */
    void removeAllValues(UnaryPredicate<? super V> predicate);

    void removeAll(BinaryPredicate<? super A, ? super V> predicate);

    void retainAll(Collection<? extends A> arguments);

    void retainAll(UnaryPredicate<? super A> predicate);

    void retainAll(BinaryPredicate<? super A, ? super V> predicate);
}
