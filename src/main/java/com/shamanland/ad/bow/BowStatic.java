/*
 * Keeps Runnables in a process-wide map under unique increasing ids, so code that can carry only a
 * long can claim the callback later.
 */
package com.shamanland.ad.bow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

abstract class BowStatic {
    private static final AtomicLong sequence = new AtomicLong();

    private static final Map<Long, Runnable> callbacks = new ConcurrentHashMap<>();

    public static long putCallback(Runnable callback) {
        long id = sequence.incrementAndGet();
        callbacks.put(id, callback);
        return id;
    }

    /**
     * Each id gives its callback back once; a second call with the same id gets null.
     */
    public static Runnable removeCallback(long id) {
        return callbacks.remove(id);
    }
}
