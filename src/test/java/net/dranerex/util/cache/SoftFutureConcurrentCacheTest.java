/*
 * Checks that SoftFutureConcurrentCache reuses a computed value and that clear empties it, so the
 * next call is run 2.
 */
package net.dranerex.util.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoftFutureConcurrentCacheTest {

    @Test
    public void memoizesUntilClearEmptiesIt() {
        SoftFutureConcurrentCache<String, String> cache = SoftFutureConcurrentCache.create(new CountingFunction());
        assertEquals("a1", cache.evaluate("a"));
        assertEquals("a1", cache.evaluate("a"));
        cache.clear();
        assertEquals(0, cache.size());
        assertEquals("a2", cache.evaluate("a"));
    }
}
