/*
 * Checks that a buffer given back to Cache is handed out again by the next allocate of the same
 * size, with its state reset.
 */
package com.shamanland.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void aReleasedBufferComesBackWhole() {
        ByteBuffer buffer = Cache.allocate(8);
        buffer.putInt(7);
        buffer.flip();
        assertEquals(7, buffer.getInt());
        Cache.release(buffer);

        ByteBuffer again = Cache.allocate(8);
        assertSame(buffer, again);
        // After the flip the limit was 4, and a long needs 8 bytes, so this put succeeds and
        // leaves position at 8 only if release or allocate reset both position and limit.
        again.putLong(42L);
        assertEquals(8, again.position());
    }
}
