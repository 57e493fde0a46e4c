/*
 * Caches, per argument, a wrapped form of a one-argument function's result in a
 * FutureConcurrentCache. Each read is tested with a predicate over the argument and the wrapped
 * value, and on failure that value is dropped and computed once more. Unwrapping also receives the
 * argument, so evaluate, removeAll and remove all pass it along when turning the stored W back
 * into V. Instances come from create, which hands both the function and the new cache to init
 * before returning it.
 */
package net.dranerex.util.cache;

import org.apache.commons.functor.BinaryFunction;
import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.UnaryFunction;
import org.apache.commons.functor.adapter.BinaryFunctionUnaryFunction;
import org.apache.commons.functor.core.Identity;
import org.apache.commons.functor.core.composite.UnaryCompositeBinaryFunction;

public class ValidatingFutureConcurrentCache<A, V, W>
    extends DelegatingCache<FutureConcurrentCache<A, W>, A, V, W>
    implements CachedUnaryFunction<A, V>
{

    /**
     * Receives the argument as well as the wrapped value, so validity can depend on which key
     * produced the value.
     */
    private final BinaryPredicate<? super A, ? super W> validator;
    private final BinaryFunction<? super A, ? super W, ? extends V> unwrapper;

    /**
     * UnaryCompositeBinaryFunction evaluates wrapper(identity(left), function(right)), and
     * BinaryFunctionUnaryFunction feeds one argument to both sides; for argument a this yields
     * wrapper(a, function(a)).
     */
    protected ValidatingFutureConcurrentCache(UnaryFunction<? super A, ? extends V> function,
                                      BinaryPredicate<? super A, ? super W> validator,
                                      BinaryFunction<? super A, ? super V, ? extends W> wrapper,
                                      BinaryFunction<? super A, ? super W, ? extends V> unwrapper)
    {
        // the underlying cache stores wrapper(argument, function(argument))
        super(new FutureConcurrentCache<A, W>(new BinaryFunctionUnaryFunction<A, W>(
            new UnaryCompositeBinaryFunction<A, A, W>(wrapper, new Identity<A>(), function))));
        this.validator = validator;
        this.unwrapper = unwrapper;
    }

    public static<A, V, W> ValidatingFutureConcurrentCache<A, V, W> create(UnaryFunction<? super A, ? extends V> function,
                                                             BinaryPredicate<? super A, ? super W> validator,
                                                             BinaryFunction<? super A, ? super V, ? extends W> wrapper,
                                                             BinaryFunction<? super A, ? super W, ? extends V> unwrapper)
    {

        ValidatingFutureConcurrentCache<A, V, W> cache = new ValidatingFutureConcurrentCache<A, V, W>(function, validator, wrapper, unwrapper);
        init(function, cache);
        return cache;
    }

    @Override
    public V evaluate(A argument) {
        FutureConcurrentCache<A, W> cache = getCache();

        W wrappedValue = cache.evaluate(argument);
        // On a failed check, the stale wrapped value is passed to remove together with its
        // argument, and the argument is then computed again; the recomputed value is returned
        // without a second test.
        if (!validator.test(argument, wrappedValue)) {
            cache.remove(argument, wrappedValue);
            wrappedValue = cache.evaluate(argument);
        }
        return unwrapper.evaluate(argument, wrappedValue);
    }

    @Override
    public void removeAll(final BinaryPredicate<? super A, ? super V> binaryPredicate) {

        BinaryPredicate<? super A, ? super W> mappedPredicate = new BinaryPredicate<A, W>() {
            @Override
            public boolean test(A left, W right) {
                // Each entry's argument is passed both to unwrapper and to the caller's predicate.
                return binaryPredicate.test(left, unwrapper.evaluate(left, right));
            }
        };
        getCache().removeAll(mappedPredicate);
    }

    @Override
    public boolean remove(A argument, V value) {
        // Retries while the current value still equals value but the removal fails. Returns false
        // as soon as they differ or the entry is gone.
        while (true) {
            // With no entry there is nothing to remove, and evaluate would compute one.
            if (!argumentSet().contains(argument)) {
                return false;
            }
            W wrapped = getCache().evaluate(argument);
            V unwrapped = unwrapper.evaluate(argument, wrapped);
            // Null-aware comparison: the same reference or equal values go on to the removal, and
            // anything else ends with false.
            if (value == unwrapped || value != null && value.equals(unwrapped)) {
                // finish
                if (getCache().remove(argument, wrapped)) {
                    return true;
                } else {
                    // repeat
                }
            } else {
                return false;
            }
        }
    }

}
