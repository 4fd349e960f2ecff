/*
 * Serves one JSON config through the fixture, fetches it, and checks the typed getters of
 * RemoteConfig against it. The checks include defaults for absent or unparsable values and the way
 * a key prefix rewrites lookups.
 */
package com.shamanland.remoteconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void typedGettersReadFetchedValuesAndFallBack() throws Exception {
        // Every value is a JSON string that the getters parse, so "42" reads as 42L and "2.5" as
        // 2.5.
        RemoteConfigFixture.serve("{\"count\": \"42\", \"ratio\": \"2.5\", \"on\": \"true\", \"name\": \"hi\","
                + " \"broken\": \"forty\", \"x_count\": \"7\"}");
        RemoteConfigFixture.fetch();
        RemoteConfig config = RemoteConfig.getInstance(RuntimeEnvironment.getApplication());

        assertEquals(42L, config.getLong("count", 1L));
        assertEquals(2.5, config.getDouble("ratio", 0.0), 0.0);
        assertTrue(config.getBoolean("on", false));
        assertEquals("hi", config.getString("name", null));

        assertEquals(5L, config.getLong("absent", 5L));
        assertEquals("dflt", config.getString("absent_text", "dflt"));
        // "forty" cannot be read as a number, so getLong falls back to the default 9.
        assertEquals(9L, config.getLong("broken", 9L));
        assertFalse(config.getBoolean("broken", false));

        // With prefix x_, getLong("count") reads x_count and gives 7, not the unprefixed 42.
        RemoteConfig prefixed = new RemoteConfig(ForeverAliveLifecycleOwner.get(), FirebaseRemoteConfig.getInstance(), 0L, "x_");
        assertEquals(7L, prefixed.getLong("count", 0L));
        // Only keys carrying x_ are listed, with the prefix removed: x_count yields count, while
        // the plain count key is left out.
        assertEquals(Collections.singleton("count"), prefixed.getKeysByPrefix("co"));
    }
}
