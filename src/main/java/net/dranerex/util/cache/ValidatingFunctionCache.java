/*
 * Caches the result of a no-argument function in wrapped form. On each read it tests the cached
 * wrapped value with a predicate, and on failure it discards the value and computes it once more
 * before unwrapping it for the caller. The delegate FunctionCache holds wrapper applied to the
 * function's result. evaluate, removeAll and remove each convert between the stored W and the V
 * that callers see through unwrapper. The key type is Void, so null is the only argument that can
 * reach the delegate. Instances come from create, which runs init on the new cache before
 * returning it.
 */
package net.dranerex.util.cache;

import org.apache.commons.functor.BinaryPredicate;
import org.apache.commons.functor.Function;
import org.apache.commons.functor.UnaryFunction;
import org.apache.commons.functor.UnaryPredicate;
import org.apache.commons.functor.core.composite.TransformedFunction;

public class ValidatingFunctionCache<V, W>
    extends DelegatingCache<FunctionCache<W>, Void, V, W>
    implements CachedFunction<V>
{

    /**
     * Applied to the stored wrapped value on every evaluate; when it returns false, that value is
     * dropped and recomputed.
     */
    private final UnaryPredicate<? super W> validator;
    private final UnaryFunction<? super W, ? extends V> unwrapper;
    private final UnaryFunction<? super V, ? extends W> wrapper;

    protected ValidatingFunctionCache(Function<? extends V> function, UnaryPredicate<? super W> validator,
                                      UnaryFunction<? super V, ? extends W> wrapper,
                                      UnaryFunction<? super W, ? extends V> unwrapper)
    {
        // the underlying cache stores wrapper(function())
        super(new FunctionCache<W>(new TransformedFunction<W>(function, wrapper)));
        this.validator = validator;
        this.unwrapper = unwrapper;
        this.wrapper = wrapper;
    }

    public static<V, W> ValidatingFunctionCache<V, W> create(Function<? extends V> function,
                                                             UnaryPredicate<? super W> validator,
                                                             UnaryFunction<? super V, ? extends W> wrapper,
                                                             UnaryFunction<? super W, ? extends V> unwrapper)
    {
        ValidatingFunctionCache<V, W> cache = new ValidatingFunctionCache<V, W>(function, validator, wrapper, unwrapper);
        init(cache);
        return cache;
    }

    @Override
    public V evaluate() {
        // When validation fails, the entry is removed by passing it the value just read, and the
        // function is computed again; the second value is returned without another validator test.
        W wrappedValue = getCache().evaluate();
        if (!validator.test(wrappedValue)) {
            getCache().remove(null, wrappedValue);
            wrappedValue = getCache().evaluate();
        }
        return unwrapper.evaluate(wrappedValue);
    }

    @Override
    public void removeAll(final BinaryPredicate<? super Void, ? super V> binaryPredicate) {
        // Unwraps each stored value before passing it to the caller's predicate, so removal is
        // decided on the same V values that evaluate returns.
        BinaryPredicate<Void, ? super W> mappedPredicate = new BinaryPredicate<Void, W>() {
            @Override
            public boolean test(Void left, W right) {
                return binaryPredicate.test(left, unwrapper.evaluate(right));
            }
        };
        getCache().removeAll(mappedPredicate);
    }

    @Override
    public boolean remove(Void argument, V value) {
        // Loops until the stored value is removed or no longer equals value. A failed removal
        // means re-reading and comparing again, unless the entry is gone.
        while (true) {
            // With no entry there is nothing to remove, and evaluate would compute one.
            if (!argumentSet().contains(argument)) {
                return false;
            }
            W wrapped = getCache().evaluate(argument);
            V unwrapped = unwrapper.evaluate(wrapped);
            // Null-aware equality: two nulls match, while a null value against a non-null
            // unwrapped value goes to the else branch and returns false.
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
