/*
 * Runs BowAdNetwork against a local HTTPS server that serves JSON ad descriptions from a temp
 * folder laid out as bow/v1/<unit>.json, with image files under files/. The first test loads an ad
 * and checks that its image lands in the app cache under the SHA-256 hex of the image URL and is
 * reused once the server copy is gone. It then shows the ad, builds BowActivity from the started
 * intent, clicks the image and the close button, and counts dismiss callbacks. The second test
 * checks which descriptions give no ad and that an array gives one of its entries. The folder and
 * server are static and built once, so both tests share them.
 */
package com.shamanland.ad.bow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;

import com.shamanland.ad.AdUnit;
import com.shamanland.common.R;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.Utils;
import com.shamanland.privatescreenshots.backup.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;

import com.sun.net.httpserver.HttpsServer;

@RunWith(RobolectricTestRunner.class)
public class BowAdNetworkTest {
    /**
     * This URL is also the cache key: the cached file's name is the SHA-256 hex of these UTF-8
     * bytes.
     */
    private static final String IMAGE = "https://bow-ads.example/files/ad.png";

    private static File folder;
    private static HttpsServer server;

    private static void serve(String unit, String json) throws Exception {
        // Files.write truncates an existing file, so serving a unit again replaces its
        // description.
        Files.write(new File(folder, "bow/v1/" + unit + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * content is pasted in raw, so callers pass JSON such as an array; it is not quoted like
     * target and clickUrl.
     */
    private static String ad(String target, String clickUrl, String content) {
        return "{\"target\": \"" + target + "\", \"clickUrl\": \"" + clickUrl + "\", \"content\": " + content + "}";
    }

    private static void startServer() throws Exception {
        // Both tests call startServer, and this guard makes the second reuse the folder and server
        // built by the first.
        if (server != null) {
            return;
        }
        folder = Files.createTempDirectory("bow").toFile();
        new File(folder, "bow/v1").mkdirs();
        new File(folder, "files").mkdirs();
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        Files.copy(Paths.get("src/main/res/drawable/pixel.png"), new File(folder, "files/ad.png").toPath());
        String image = "[{\"type\": \"image\", \"url\": \"" + IMAGE + "\"}]";
        serve("unit1", ad("com.example.game", "https://example.com/game", image));
        serve("several", "[" + ad("com.example.a", "https://example.com/a", image) + ", "
                + ad("com.example.b", "https://example.com/b", image) + "]");
        // The target is this app's own package, which the test expects the network to skip, so the
        // load gives null.
        serve("installed", ad("com.shamanland.privatescreenshots", "https://example.com/self", image));
        // An ad with an empty content array; the test expects no ad from it.
        serve("empty", ad("com.example.game", "https://example.com/game", "[]"));
        // A bare JSON string instead of an ad object; the test expects no ad from it.
        serve("string", "\"not an ad\"");
        // The trust store comes from the javax.net.ssl.trustStore system property, which must be
        // set, because new File(null) throws.
        server = bow.BowAdServer.start(folder, new File(System.getProperty("javax.net.ssl.trustStore")));
    }

    private static Object load(BowAdNetwork network, String unit) throws Exception {
        Object[] result = new Object[1];
        // A null result is a valid answer (no ad), so a separate flag tells "answered with null"
        // from "not answered yet".
        boolean[] settled = {false};
        network.getInterstitial(new AdUnit("bow", unit)).once(ForeverAliveLifecycleOwner.get(), value -> {
            result[0] = value;
            settled[0] = true;
            return null;
        });
        // Up to 1000 rounds of 10 ms, about ten seconds, leave time for the network work and pump
        // the main looper so the result is delivered; the assertion below fails if nothing
        // arrived.
        for (int i = 0; i < 1000 && !settled[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(settled[0]);
        return result[0];
    }

    @Test
    public void loadsCachesAndShowsAHouseAd() throws Exception {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        BowAdNetwork network = new BowAdNetwork(app);

        BowInterstitialAdX adX = (BowInterstitialAdX) load(network, "unit1");
        File cached = new File(app.getCacheDir(), "ShamanLand-Bow/"
                + Utils.toHexString(MessageDigest.getInstance("SHA-256").digest(IMAGE.getBytes(StandardCharsets.UTF_8))));
        assertTrue(cached.isFile());
        // With the server's image renamed away, a second load of unit1 can succeed only from the
        // cache; the rename is undone so the image is back in place afterwards.
        new File(folder, "files/ad.png").renameTo(new File(folder, "files/moved.png"));
        assertNotNull(load(network, "unit1"));
        new File(folder, "files/moved.png").renameTo(new File(folder, "files/ad.png"));

        Activity host = Robolectric.buildActivity(BackupActivity.class).setup().get();
        int[] dismissed = {0};
        // show returns true and starts BowActivity; Robolectric does not launch it, so the test
        // builds it from the recorded intent.
        assertTrue(adX.show(host, () -> dismissed[0]++, null));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<BowActivity> controller = Robolectric.buildActivity(BowActivity.class, intent).setup();
        BowActivity screen = controller.get();

        ImageView image = screen.findViewById(R.id.bow_image);
        assertNotNull(image.getDrawable());
        image.performClick();
        // Clicking the image must start an activity whose data is the ad's clickUrl.
        assertEquals("https://example.com/game", shadowOf(screen).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.bow_close).performClick();
        assertTrue(screen.isFinishing());
        // The dismiss count is read only after the full teardown, and it must be exactly one.
        controller.pause().stop().destroy();
        assertEquals(1, dismissed[0]);
    }

    @Test
    public void skipsInstalledTargetsAndBrokenAdsAndPicksFromArrays() throws Exception {
        startServer();
        BowAdNetwork network = new BowAdNetwork(RuntimeEnvironment.getApplication());

        // Each of these gives null: an installed target, empty content, a JSON string, and
        // "missing", for which no file is served.
        assertNull(load(network, "installed"));
        assertNull(load(network, "empty"));
        assertNull(load(network, "string"));
        assertNull(load(network, "missing"));

        BowInterstitialAdX adX = (BowInterstitialAdX) load(network, "several");
        Activity host = Robolectric.buildActivity(BackupActivity.class).setup().get();
        adX.show(host, () -> { }, null);
        // The chosen ad reaches BowActivity as the "bow_content" parcelable extra.
        BowAdContent content = shadowOf(host).getNextStartedActivity().getParcelableExtra("bow_content");
        // Either entry of the array is accepted, so the test does not depend on which one is
        // picked.
        assertTrue(Arrays.asList("https://example.com/a", "https://example.com/b").contains(content.getClickUrl()));
    }
}
