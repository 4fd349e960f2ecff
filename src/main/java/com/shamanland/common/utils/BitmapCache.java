/*
 * Recycles bitmaps by keeping released ones in pools keyed by width, height and config; allocate
 * takes a pooled bitmap if one is still reachable, else creates a new one. Pools hold soft
 * references, so the garbage collector may reclaim idle bitmaps under memory pressure.
 */
package com.shamanland.common.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class BitmapCache {

    /**
     * Value key: two keys are equal when width, height and config all match, so bitmaps of the
     * same shape share one pool.
     */
    static class BitmapKey {

        final int width, height;
        final Bitmap.Config config;

        public BitmapKey(int width, int height, Bitmap.Config config) {
            this.width = width;
            this.height = height;
            this.config = config;
        }

        @Override
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BitmapKey bitmapKey = (BitmapKey) o;

            if (width != bitmapKey.width) return false;
            if (height != bitmapKey.height) return false;
            return config == bitmapKey.config;
        }

        @Override
        public int hashCode() {
            int result = width;
            result = 31 * result + height;
            result = 31 * result + config.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return BitmapKey.class.getSimpleName() +
                    ": width=" + width +
                    ", height=" + height +
                    ", config=" + config;
        }
    }

    /**
     * The map is guarded by the class lock in getOrCreate; each list inside it is guarded by its
     * own monitor.
     */
    private static final Map<BitmapKey, List<SoftReference<Bitmap>>> cache = new HashMap();

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return allocate(new BitmapKey(width, height, config));
    }

    public static Bitmap allocate(BitmapKey key) {
        List<SoftReference<Bitmap>> list = getOrCreate(key);

        synchronized (list) {
            Iterator<SoftReference<Bitmap>> iterator = list.iterator();
            // Every visited entry is removed, so cleared references are dropped on the way; for a
            // list holding a cleared and then a live reference, both are removed and the live
            // bitmap is returned.
            while (iterator.hasNext()) {
                Bitmap bitmap = iterator.next().get();
                iterator.remove();

                if (bitmap != null) {
                    return bitmap;
                }
            }
        }

        return Bitmap.createBitmap(key.width, key.height, key.config);
    }

    public static void release(Bitmap bitmap) {
        List<SoftReference<Bitmap>> list = getOrCreate(new BitmapKey(
                bitmap.getWidth(),
                bitmap.getHeight(),
                bitmap.getConfig()
        ));
        synchronized (list) {
            list.add(new SoftReference(bitmap));
        }
    }

    /**
     * Synchronized so two threads asking for a new key get the same list instead of each putting
     * its own.
     */
    private static synchronized List getOrCreate(BitmapKey key) {
        List<SoftReference<Bitmap>> result = cache.get(key);
        if (result == null) {
            result = new ArrayList(2);
            cache.put(key, result);
        }

        return result;
    }
}
