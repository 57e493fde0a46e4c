/*
 * Tests FutureConcurrentCache: one run per argument, preset values served without a run,
 * concurrent callers of one argument sharing a run, failures passed on and not kept, the Cached
 * removal and retain methods, and handing a cache-aware function its cache. evaluateAtOnce fires
 * eight equal calls and collects the distinct results. A one-element set means every caller got
 * the same run's value.
 */
package net.dranerex.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.functor.UnaryFunction;
import org.junit.Test;

public class FutureConcurrentCacheTest {

    @Test
    public void runsTheFunctionOncePerArgumentAndReturnsPresetValues() {
        CountingFunction function = new CountingFunction();
        FutureConcurrentCache<String, String> cache = FutureConcurrentCache.create(function);
        assertEquals("a1", cache.evaluate("a"));
        assertEquals("a1", cache.evaluate("a"));
        assertEquals("b2", cache.evaluate("b"));

        FutureConcurrentCache<String, String> preset =
            FutureConcurrentCache.create(function, Collections.singletonMap("c", "preset"));
        assertEquals("preset", preset.evaluate("c"));
        // Two runs ("a" then "b") show that the repeated "a" was served from the cache and the
        // preset "c" never ran the function.
        assertEquals(2, function.runs.get());
    }

    @Test
    public void concurrentCallsForOneArgumentShareOneRun() throws Exception {
        CountingFunction function = new CountingFunction();
        // The 200 ms delay keeps the first run busy while the other threads arrive. A second run
        // would add "a2" to the result set.
        function.delayMillis = 200;
        final FutureConcurrentCache<String, String> perArgument = FutureConcurrentCache.create(function);
        assertEquals(Collections.singleton("a1"), evaluateAtOnce(() -> perArgument.evaluate("a")));

        CountingFunction noArgument = new CountingFunction();
        noArgument.delayMillis = 200;
        FunctionCache<String> single = FunctionCache.create(noArgument);
        // FunctionCache gets the same check: eight concurrent calls must all see "none1".
        assertEquals(Collections.singleton("none1"), evaluateAtOnce(single::evaluate));
    }

    private static Set<String> evaluateAtOnce(Callable<String> call) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(8);
        try {
            Set<String> results = new HashSet<String>();
            // invokeAll returns once every task is done. get rethrows a task's failure wrapped in
            // an ExecutionException, which then fails the test.
            for (Future<String> result : pool.invokeAll(Collections.nCopies(8, call))) {
                results.add(result.get());
            }
            return results;
        } finally {
            // Shutting down in finally lets the pool threads end even when a result throws.
            pool.shutdown();
        }
    }

    @Test
    public void failureReachesTheCallerAndIsNotKept() {
        // The first run throws a RuntimeException and the second an Error; only the third returns
        // a value.
        FutureConcurrentCache<String, String> cache = FutureConcurrentCache.create(new UnaryFunction<String, String>() {
            private int runs;

            public String evaluate(String argument) {
                if (++runs == 1) {
                    throw new IllegalStateException("first");
                }
                if (runs == 2) {
                    throw new InternalError("second");
                }
                return argument;
            }
        });
        try {
            cache.evaluate("a");
            fail();
        } catch (IllegalStateException e) {
            // The RuntimeException arrives as itself, not wrapped.
            assertEquals("first", e.getMessage());
        }
        try {
            cache.evaluate("a");
            fail();
        } catch (InternalError e) {
            // The Error also arrives unwrapped.
            assertEquals("second", e.getMessage());
        }
        // A third run happens, so neither failure was stored for "a".
        assertEquals("a", cache.evaluate("a"));
    }

    @Test
    public void managesEntriesThroughCached() {
        FutureConcurrentCache<String, String> cache = FutureConcurrentCache.create(new CountingFunction());
        Map<String, String> values = new HashMap<String, String>();
        for (String argument : Arrays.asList("a", "b", "c", "d", "e", "f", "g")) {
            values.put(argument, cache.evaluate(argument));
        }
        cache.remove("a");
        assertHolds(cache, values, "b", "c", "d", "e", "f", "g");
        // A copy equal to the held value is refused, so this remove expects the very instance the
        // cache holds.
        assertFalse(cache.remove("b", new String(values.get("b"))));
        assertTrue(cache.remove("b", values.get("b")));
        assertHolds(cache, values, "c", "d", "e", "f", "g");
        // Removal is checked in turn by an argument collection, an argument predicate, a value
        // predicate and an argument-and-value predicate, one entry each.
        cache.removeAll(Arrays.asList("c"));
        assertHolds(cache, values, "d", "e", "f", "g");
        cache.removeAll(argument -> argument.equals("d"));
        assertHolds(cache, values, "e", "f", "g");
        cache.removeAllValues(value -> value.startsWith("e"));
        assertHolds(cache, values, "f", "g");
        cache.removeAll((argument, value) -> argument.equals("f") && value.equals(values.get("f")));
        assertHolds(cache, values, "g");

        for (String argument : Arrays.asList("h", "i", "j")) {
            values.put(argument, cache.evaluate(argument));
        }
        // The collection names "g", "h" and "i", so "j" is dropped.
        cache.retainAll(Arrays.asList("g", "h", "i"));
        assertHolds(cache, values, "g", "h", "i");
        cache.retainAll(argument -> !argument.equals("i"));
        assertHolds(cache, values, "g", "h");
        cache.retainAll((argument, value) -> value.equals(values.get("g")));
        assertHolds(cache, values, "g");
        cache.clear();
        assertEquals(0, cache.size());
    }

    /**
     * The cache holds exactly the given arguments, each with the value it was first computed with.
     */
    private static void assertHolds(FutureConcurrentCache<String, String> cache, Map<String, String> values, String... arguments) {
        assertEquals(arguments.length, cache.size());
        for (String argument : arguments) {
            // Size is checked first because evaluating a missing argument would add it. assertSame
            // then shows that the entry still holds the instance from its first run.
            assertSame(values.get(argument), cache.evaluate(argument));
        }
    }

    @Test
    public void cacheAwareFunctionIsHandedItsCache() {
        // A function implementing CacheAwareUnaryFunction is given its cache through
        // setCacheManager by the time evaluate returns.
        class Aware implements CacheAwareUnaryFunction<String, String> {
            Cached<String, String> cache;

            public void setCacheManager(Cached<String, String> cache) {
                this.cache = cache;
            }

            public String evaluate(String argument) {
                return argument;
            }
        }
        Aware function = new Aware();
        FutureConcurrentCache<String, String> cache = FutureConcurrentCache.create(function);
        cache.evaluate("a");
        // Clearing through the handed reference empties the cache itself.
        function.cache.clear();
        assertEquals(0, cache.size());
    }
}
