/*
 * Pools released ByteBuffers by exact capacity in lists of soft references; allocate reuses a
 * reachable buffer of that capacity or allocates a new heap buffer.
 */
package com.shamanland.common.utils;

import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Cache {

    private static final SparseArray<List<SoftReference<ByteBuffer>>> cache = new SparseArray();

    public static ByteBuffer allocate(int capacity) {
        List<SoftReference<ByteBuffer>> list = getOrCreate(capacity);

        synchronized (list) {
            Iterator<SoftReference<ByteBuffer>> iterator = list.iterator();
            // Cleared references are removed as they are met; the first live buffer is removed and
            // returned.
            while (iterator.hasNext()) {
                ByteBuffer buffer = iterator.next().get();
                if (buffer == null) {
                    iterator.remove();
                } else if (buffer.capacity() == capacity) {
                    iterator.remove();
                    return buffer;
                }
            }
        }

        return ByteBuffer.allocate(capacity);
    }

    /**
     * A buffer must not be used after release, since the next allocate of the same capacity may
     * hand it out again.
     */
    public static void release(ByteBuffer buffer) {
        List<SoftReference<ByteBuffer>> list = getOrCreate(buffer.capacity());
        // Clear puts position back at zero and the limit at the capacity. The Buffer cast binds to
        // the base method, which exists on every runtime.
        synchronized (list) {
            ((Buffer) buffer).clear();
            list.add(new SoftReference(buffer));
        }
    }

    /**
     * Uses the class lock because SparseArray is not thread-safe; the per-capacity lists are then
     * locked by their own monitor in allocate and release.
     */
    private static synchronized List getOrCreate(int capacity) {
        List<SoftReference<ByteBuffer>> result = cache.get(capacity);
        if (result == null) {
            result = new ArrayList(2);
            cache.put(capacity, result);
        }

        return result;
    }
}
