package com.shamanland.remoteconfig;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.Promise;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the given JSON as the remote config from a file: URL, and waits for a fetch to settle.
 */
public final class RemoteConfigFixture {

    public static void serve(String json) throws Exception {
        File file = File.createTempFile("remote-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, file.toURI().toString());
    }

    /**
     * Fetches through an instance with no minimum interval, so the fetch that the app's start set
     * going does not hold this one back.
     */
    public static void fetch() throws Exception {
        Promise promise = new RemoteConfig(ForeverAliveLifecycleOwner.get(), FirebaseRemoteConfig.getInstance(), 0L, null)
                .fetchAndActivate();
        for (int i = 0; i < 500 && promise.getValue() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Boolean.TRUE, promise.getValue());
    }
}
