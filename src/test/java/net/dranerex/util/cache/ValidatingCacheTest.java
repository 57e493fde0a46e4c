/*
 * Checks that the validating caches store wrapped values, give callers the unwrapped form, and
 * recompute when the check fails on the stored form.
 */
package net.dranerex.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

/**
 * Both caches store the value wrapped in brackets, so a wrapped value reaching the caller or a
 * predicate shows.
 */
public class ValidatingCacheTest {

    @Test
    public void functionCacheRecomputesAnInvalidValueOnce() {
        final AtomicBoolean valid = new AtomicBoolean(true);
        ValidatingFunctionCache<String, String> cache = ValidatingFunctionCache.create(new CountingFunction(),
            wrapped -> valid.get(), value -> "[" + value + "]", wrapped -> wrapped.substring(1, wrapped.length() - 1));
        assertEquals("none1", cache.evaluate());
        assertEquals("none1", cache.evaluate());
        // With the check now failing, the held "[none1]" is rejected and the next call runs again,
        // giving "none2".
        valid.set(false);
        assertEquals("none2", cache.evaluate());
        // The predicate sees the unwrapped "none2"; a bracketed value would not match.
        cache.removeAll((argument, value) -> value.equals("none2"));
        assertEquals(0, cache.size());
    }

    @Test
    public void perArgumentCacheValidatesWithTheArgument() {
        CountingFunction function = new CountingFunction();
        ValidatingFutureConcurrentCache<String, String, String> cache = ValidatingFutureConcurrentCache.create(function,
            (argument, wrapped) -> !argument.equals("stale") && wrapped.startsWith(argument + "["),
            (argument, value) -> argument + "[" + value + "]",
            (argument, wrapped) -> wrapped.substring(argument.length() + 1, wrapped.length() - 1));
        assertEquals("fresh1", cache.evaluate("fresh"));
        assertEquals("fresh1", cache.evaluate("fresh"));
        // Run 2 stores "stale[stale2]", which fails the check, so run 3 recomputes once and its
        // "stale3" is returned even though it would fail too.
        assertEquals("stale3", cache.evaluate("stale"));
        // Three runs in all: "fresh" once, "stale" twice.
        assertEquals(3, function.runs.get());
        assertFalse(cache.remove("fresh", "fresh9"));
        // An equal copy removes the entry, so removal compares the unwrapped value by equality.
        // The single entry left afterwards is "stale".
        assertTrue(cache.remove("fresh", new String("fresh1")));
        assertEquals(1, cache.size());
    }
}
