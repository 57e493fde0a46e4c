/*
 * Checks that FunctionCache runs its function once and serves that value until clear, remove or
 * removeAll drops it. Each drop shows as the next run number.
 */
package net.dranerex.util.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FunctionCacheTest {

    @Test
    public void computesOnceUntilClearRemoveOrRemoveAllDropsTheValue() {
        CountingFunction function = new CountingFunction();
        FunctionCache<String> cache = FunctionCache.create(function);
        assertEquals("none1", cache.evaluate());
        assertEquals("none1", cache.evaluate());
        cache.clear();
        assertEquals("none2", cache.evaluate());
        // A null argument is enough to drop the single value.
        cache.remove(null);
        assertEquals("none3", cache.evaluate());
        // The predicate matches the held "none3", so the cache empties.
        cache.removeAll((argument, value) -> value.equals("none3"));
        assertEquals(0, cache.size());
        assertEquals("none4", cache.evaluate());
    }
}
