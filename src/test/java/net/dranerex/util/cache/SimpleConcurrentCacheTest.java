/*
 * Checks that SimpleConcurrentCache memoizes per argument, removes an entry only for an equal
 * value, and returns null when its function does.
 */
package net.dranerex.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

@SuppressWarnings("deprecation")
public class SimpleConcurrentCacheTest {

    @Test
    public void memoizesAndRemovesAnEqualValue() {
        SimpleConcurrentCache<String, String> cache = SimpleConcurrentCache.create(new CountingFunction());
        assertEquals("a1", cache.evaluate("a"));
        assertEquals("a1", cache.evaluate("a"));
        assertFalse(cache.remove("a", "a9"));
        // The literal "a1" is not the computed instance, so removal here compares by equality.
        assertTrue(cache.remove("a", "a1"));
        assertEquals(0, cache.size());
        // A null result reaches the caller without an exception.
        assertNull(SimpleConcurrentCache.<String, String>create(argument -> null).evaluate("a"));
    }
}
