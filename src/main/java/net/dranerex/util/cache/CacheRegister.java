/*
 * Holds every cache made by a factory in a weak map used as a set, so registering does not keep a
 * cache alive. One monitor guards the map because WeakHashMap is not thread safe. clearAll empties
 * every cache still reachable.
 */
package net.dranerex.util.cache;

import java.util.Map;
import java.util.WeakHashMap;

public final class CacheRegister {

    private static final Map<Cached, Void> REFS = new WeakHashMap<Cached, Void>();
    private static final Object MONITOR = new Object();

    private CacheRegister() {}

    static void add(Cached cache) {
        synchronized (MONITOR) {
            REFS.put(cache, null);
        }
    }

    public static void remove(Cached cache) {
        synchronized (MONITOR) {
            REFS.remove(cache);
        }
    }

    public static void clearAll() {
        synchronized (MONITOR) {
            // Clearing runs while the monitor is held, so concurrent add and remove calls wait
            // until every cache is cleared.
            for (Cached cached : REFS.keySet()) {
                cached.clear();
            }
        }
    }
}
