/*
 * Checks that CacheRegister.clearAll empties every kind of cache built by these factory methods,
 * while a cache handed to CacheRegister.remove keeps its entry. Each cache gets one entry first,
 * so a size of zero afterwards shows that clearAll reached it.
 */
package net.dranerex.util.cache;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CacheRegisterTest {

    @Test
    public void clearAllClearsEveryCreatedCacheButARemovedOne() {
        CountingFunction function = new CountingFunction();
        // All caches share one CountingFunction, so their values carry different run numbers; only
        // sizes are checked, so the values do not matter. The preset map holds "b", not the "a"
        // evaluated below, and the validating cache uses an always-true check with pass-through
        // wrapping.
        List<CachedUnaryFunction<String, String>> unary = Arrays.<CachedUnaryFunction<String, String>>asList(
            FutureConcurrentCache.create(function),
            FutureConcurrentCache.create(function, Collections.singletonMap("b", "preset")),
            SimpleConcurrentCache.create(function),
            SoftFutureConcurrentCache.create(function),
            ValidatingFutureConcurrentCache.<String, String, String>create(function,
                (argument, wrapped) -> true, (argument, value) -> value, (argument, wrapped) -> wrapped),
            ExpiringFutureConcurrentCache.create(function, 600000),
            PurgingFutureConcurrentCache.create(function, 600000, 100),
            InstanceInternalizer.<String>create());
        List<CachedFunction<String>> noArgument = Arrays.<CachedFunction<String>>asList(
            FunctionCache.create(function),
            ValidatingFunctionCache.<String, String>create(function, wrapped -> true, value -> value, wrapped -> wrapped),
            ExpiringFunctionCache.create(function, 600000));
        // This cache is taken out of the register right after creation and before it holds
        // anything.
        FutureConcurrentCache<String, String> removed = FutureConcurrentCache.create(function);
        CacheRegister.remove(removed);

        List<Cached<?, ?>> all = new ArrayList<Cached<?, ?>>(unary);
        all.addAll(noArgument);
        for (CachedUnaryFunction<String, String> cache : unary) {
            cache.evaluate("a");
        }
        for (CachedFunction<String> cache : noArgument) {
            cache.evaluate();
        }
        removed.evaluate("a");

        CacheRegister.clearAll();
        for (Cached<?, ?> cache : all) {
            // The simple class name is the failure message, so a failing assertion names the cache
            // type that was not cleared.
            assertEquals(cache.getClass().getSimpleName(), 0, cache.size());
        }
        // One entry left shows that clearAll skipped the removed cache.
        assertEquals(1, removed.size());
    }
}
