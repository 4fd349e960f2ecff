/*
 * Builds an AdManager over a spied CompositeAdNetwork that maps four network names to lazily
 * created networks, with a JSON AdConfig naming four interstitial units, and takes each unit
 * through load and show. show starts AdProxyActivity for a result; creating that activity and
 * idling shows the ad and finishes it, after which the wrapper is no longer loaded and the shown
 * interval starts over. The "broken" unit checks that a failed load is requested again on each
 * load call. The "failing" unit checks that an ad whose show throws still lets the proxy finish,
 * and that the next load fetches a new ad.
 */
package com.shamanland.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.shamanland.ad.AdConfig;
import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdProxyActivity;
import com.shamanland.ad.admob.AdmobAdNetwork;
import com.shamanland.ad.admob.AdmobInterstitialAdX;
import com.shamanland.ad.applovin.AppLovinAdNetwork;
import com.shamanland.ad.composite.CompositeAdNetwork;
import com.shamanland.ad.fan.FanAdNetwork;
import com.shamanland.ad.smart.SmartAdNetwork;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;
import com.shamanland.privatescreenshots.backup.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * One hour in milliseconds, the interval passed to isIntervalPassed.
     */
    private static final long HOUR = 3600000L;

    /**
     * Load results are posted to the main looper, so it is idled once before the promise value is
     * read; the value can still be null if nothing settled.
     */
    private static Object await(Promise promise) {
        ShadowLooper.idleMainLooper();
        return promise.getValue();
    }

    @Test
    public void loadsAndShowsNamedInterstitialsThroughTheNetworks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, LazyRef<AdNetwork>> networks = new HashMap<>();
        // A spy so verify can count getInterstitial calls and doReturn can replace one unit's
        // result; the map is filled afterwards because the smart network's factory needs this
        // composite.
        CompositeAdNetwork composite = spy(new CompositeAdNetwork(networks));
        networks.put("admob", new LazyRef<>(() -> new AdmobAdNetwork(app)));
        networks.put("applovin", new LazyRef<>(() -> new AppLovinAdNetwork(app)));
        networks.put("fan", new LazyRef<>(() -> new FanAdNetwork(app)));
        networks.put("smart", new LazyRef<>(() -> new SmartAdNetwork(composite)));
        // interstitialSmart has two levels, and its first unit has an empty id; "broken" also has
        // an empty id.
        AdConfig config = AdConfig.parse("{\"units\": {\"interstitialMain\": {\"network\": \"admob\", \"id\": \"a\"},"
                + " \"interstitialSmart\": {\"network\": \"smart\", \"id\": \"admob:,applovin:b;fan:c\"},"
                + " \"broken\": {\"network\": \"admob\", \"id\": \"\"}, \"failing\": {\"network\": \"admob\", \"id\": \"f\"}}}");
        AdManager manager = new AdManager(new LazyRef<>(() -> composite), new LazyRef<>(() -> config),
                new LazyRef<>(() -> new SharedTimeHolder(new LazyRef<>(() -> app.getSharedPreferences("ads", 0)), "shown")));
        Activity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();

        // A name missing from the config gives null, not a wrapper.
        assertNull(manager.getInterstitial("unknown"));

        InterstitialAdWrapper main = manager.getInterstitial("interstitialMain");
        assertEquals(Boolean.TRUE, await(main.load()));
        assertTrue(main.isIntervalPassed(HOUR));
        // show returns true, and the started intent must point at AdProxyActivity.
        assertTrue(main.show(activity, 7));
        Intent proxy = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AdProxyActivity.class.getName(), proxy.getComponent().getClassName());

        // create() alone, followed by a looper idle, is enough for the proxy to show the ad and
        // finish.
        Activity proxyActivity = Robolectric.buildActivity(AdProxyActivity.class, proxy).create().get();
        ShadowLooper.idleMainLooper();
        assertTrue(proxyActivity.isFinishing());
        assertFalse(main.isLoaded());
        assertFalse(main.isIntervalPassed(HOUR));

        // Within the first smart level, the empty admob id fails and the applovin unit still
        // loads.
        assertEquals(Boolean.TRUE, await(manager.getInterstitial("interstitialSmart").load()));

        InterstitialAdWrapper broken = manager.getInterstitial("broken");
        assertEquals(Boolean.FALSE, await(broken.load()));
        assertEquals(Boolean.FALSE, await(broken.load()));
        // Two loads lead to two composite requests, so a failed load is not cached.
        verify(composite, times(2)).getInterstitial(config.getAdUnit("broken"));
        // With nothing loaded, show returns false and starts nothing.
        assertFalse(broken.show(activity, 8));

        InterstitialAd failingAd = mock(InterstitialAd.class);
        doThrow(new IllegalStateException("no window")).when(failingAd).show(any());
        // doReturn stubs the spy without calling the real method, and only for the "failing" unit,
        // so the wrapper receives an admob ad whose show throws.
        doReturn(Promise.value(new AdmobInterstitialAdX(failingAd))).when(composite).getInterstitial(config.getAdUnit("failing"));
        InterstitialAdWrapper failing = manager.getInterstitial("failing");
        assertEquals(Boolean.TRUE, await(failing.load()));
        assertTrue(failing.show(activity, 9));
        proxyActivity = Robolectric.buildActivity(AdProxyActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).create().get();
        // The proxy still finishes even though the ad's show threw.
        assertTrue(proxyActivity.isFinishing());
        assertEquals(Boolean.TRUE, await(failing.load()));
        // The second composite request shows that the throwing ad was dropped and a fresh one was
        // requested.
        verify(composite, times(2)).getInterstitial(config.getAdUnit("failing"));
        assertTrue(failing.show(activity, 9));
    }
}
