/*
 * Robolectric tests on a 360 by 640 dp portrait screen. The first test checks that the composite
 * gives null for a network it does not hold or an empty unit id, that the factory falls back to
 * NoAdNetwork for a class it cannot load, and that each network's banner is its SDK's view. The
 * second checks the anchored height table and the landscape cap.
 */
package com.shamanland.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.shamanland.ad.admob.AdmobAdNetwork;
import com.shamanland.ad.applovin.AppLovinAdNetwork;
import com.shamanland.ad.composite.CompositeAdNetwork;
import com.shamanland.ad.fan.FanAdNetwork;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port")
public class AdNetworksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's main looper runs queued tasks only when idled, so idling first lets anything
     * posted there settle the promise before it is read.
     */
    private static Object await(Promise promise) {
        ShadowLooper.idleMainLooper();
        return promise.getValue();
    }

    @Test
    public void compositeAndFactoryFallBackAndBannersResolveToTheirViews() {
        AdNetwork admob = new AdmobAdNetwork(app);
        CompositeAdNetwork composite = new CompositeAdNetwork(Collections.singletonMap("admob", new LazyRef<>(() -> admob)));
        // The composite holds only "admob", so units of network "unknown" yield null for both
        // interstitials and banners.
        assertNull(await(composite.getInterstitial(new AdUnit("unknown", "a"))));
        assertNull(await(composite.getBanner(app, new AdUnit("unknown", "a"), new Point(320, 50))));
        assertTrue(AdNetworkFactory.create(app, "com.example.MissingNetwork", "create") instanceof NoAdNetwork);

        Object banner = await(composite.getBanner(app, new AdUnit("admob", "b"), new Point(320, 50)));
        // The AdMob view takes the 50 dp height of the requested 320 by 50 size.
        assertEquals(50, ((com.google.android.gms.ads.AdView) banner).getAdSize().getHeight());
        // Same network, but an empty unit id yields no banner.
        assertNull(await(composite.getBanner(app, new AdUnit("admob", ""), new Point(320, 50))));
        assertTrue(await(new FanAdNetwork(app).getBanner(app, new AdUnit("fan", "f"), new Point(320, 90)))
                instanceof com.facebook.ads.AdView);
        assertTrue(await(new AppLovinAdNetwork(app).getBanner(app, new AdUnit("applovin", "l"), new Point(320, 50)))
                instanceof com.applovin.mediation.ads.MaxAdView);
    }

    @Test
    public void anchoredBannerHeightFollowsWidthBandsAndTheDisplay() {
        // Pairs of width in dp and expected height, with both trailing arguments 0. Heights grow
        // with width, for example 400 gives 63, and they stop at 90 from 728 on.
        int[][] widthToHeight = {{200, 50}, {320, 50}, {400, 63}, {500, 68}, {600, 77}, {640, 81}, {728, 90}, {900, 90}};
        for (int[] pair : widthToHeight) {
            assertEquals("width " + pair[0], pair[1], AdUtils.getCurrentOrientationAnchoredAdaptiveBannerAdSize(app, pair[0], 0, 0));
        }
        // Landscape takes the current width, 360 dp: the cap is 15 % of it, 54.
        assertEquals(54, AdUtils.getCurrentOrientationAnchoredAdaptiveBannerAdSize(app, 500, 0, 2));
        // A null first argument yields -1.
        assertEquals(-1, AdUtils.getDisplayDimension(null, 0));
    }
}
