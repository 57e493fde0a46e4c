package net.dranerex.util.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * "Still held" uses an expiration far above the test's run time, "expired" a short one and a
 * sleep well past it.
 */
public class ExpiringCacheTest {

    private static final int LONG = 600000;
    private static final int SHORT = 50;
    private static final long PAST_SHORT = 300;

    @Test
    public void functionCacheHoldsTheValueUntilItExpires() throws InterruptedException {
        ExpiringFunctionCache<String> held = ExpiringFunctionCache.create(new CountingFunction(), LONG);
        assertEquals("none1", held.evaluate());
        assertEquals("none1", held.evaluate());

        ExpiringFunctionCache<String> expiring = ExpiringFunctionCache.create(new CountingFunction(), SHORT);
        assertEquals("none1", expiring.evaluate());
        Thread.sleep(PAST_SHORT);
        assertEquals("none2", expiring.evaluate());
    }

    @Test
    public void perArgumentCacheHoldsEachValueUntilItExpires() throws InterruptedException {
        ExpiringFutureConcurrentCache<String, String> held = ExpiringFutureConcurrentCache.create(new CountingFunction(), LONG);
        assertEquals("a1", held.evaluate("a"));
        assertEquals("a1", held.evaluate("a"));

        ExpiringFutureConcurrentCache<String, String> expiring = ExpiringFutureConcurrentCache.create(new CountingFunction(), SHORT);
        assertEquals("a1", expiring.evaluate("a"));
        Thread.sleep(PAST_SHORT);
        assertEquals("a2", expiring.evaluate("a"));
    }

    @Test
    public void purgingCacheRemovesExpiredEntriesAfterThePeriodOrOnPurge() throws InterruptedException {
        PurgingFutureConcurrentCache<String, String> cache = PurgingFutureConcurrentCache.create(new CountingFunction(), SHORT, 3);
        cache.evaluate("a");
        cache.evaluate("b");
        Thread.sleep(PAST_SHORT);
        // The third call recomputes the expired "a" and leaves the expired "b" in place.
        cache.evaluate("a");
        assertEquals(2, cache.size());
        // The call that follows three calls purges "b" first.
        cache.evaluate("a");
        assertEquals(1, cache.size());
        Thread.sleep(PAST_SHORT);
        cache.purge();
        assertEquals(0, cache.size());
    }
}
