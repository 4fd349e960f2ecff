/*
 * Tests SmartAdNetwork's unit syntax and its choice of ad. Config strings list levels split by ';'
 * and units in a level split by ','. Each unit is network:id, and a unit with an empty network
 * takes one named before it. A load picks the earliest unit that loads within a level, moves to
 * the next level when a whole level fails, and gives null when every level fails.
 */
package com.shamanland.ad.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdUnit;
import com.shamanland.ad.admob.AdmobAdNetwork;
import com.shamanland.ad.applovin.AppLovinInterstitialAdX;
import com.shamanland.ad.applovin.AppLovinAdNetwork;
import com.shamanland.ad.composite.CompositeAdNetwork;
import com.shamanland.ad.fan.FanAdNetwork;
import com.shamanland.ad.fan.FanInterstitialAdX;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class SmartAdNetworkTest {

    /**
     * Results arrive through the main looper, so it is idled once before the value is read.
     */
    private static Object await(Promise promise) {
        ShadowLooper.idleMainLooper();
        return promise.getValue();
    }

    @Test
    public void parsesLevelsAndInheritsTheNetworkAbove() {
        List<List<AdUnit>> levels = SmartAdNetwork.parseConfig("admob:a,applovin:b;:c,:d,fan:e");
        assertEquals(2, levels.size());
        // ":d" in the second level takes applovin, the last network named before it.
        assertEquals(new AdUnit("applovin", "d"), levels.get(1).get(1));
        assertEquals(new AdUnit("fan", "e"), levels.get(1).get(2));

        // Both strings make parseConfig return null instead of a level list: one has a trailing
        // empty level, the other a second level that holds only units with no network.
        assertNull(SmartAdNetwork.parseConfig("admob:a;"));
        assertNull(SmartAdNetwork.parseConfig("admob:a;:b,:c"));
    }

    @Test
    public void theEarliestUnitThatDidNotFailWinsAndFailedLevelsFallBack() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, LazyRef<AdNetwork>> networks = new HashMap<>();
        networks.put("admob", new LazyRef<>(() -> new AdmobAdNetwork(app)));
        networks.put("applovin", new LazyRef<>(() -> new AppLovinAdNetwork(app)));
        networks.put("fan", new LazyRef<>(() -> new FanAdNetwork(app)));
        SmartAdNetwork smart = new SmartAdNetwork(new CompositeAdNetwork(networks));

        // fan is listed first and loads, so it wins over applovin in the same level.
        Object fan = await(smart.getInterstitial(new AdUnit("smart", "fan:c,applovin:b")));
        AtomicBoolean closed = new AtomicBoolean();
        // This fan ad can be shown with a null activity, and its close callback runs once the
        // looper is idled.
        assertTrue(((FanInterstitialAdX) fan).show(null, () -> closed.set(true), null));
        ShadowLooper.idleMainLooper();
        assertTrue(closed.get());
        // fan's empty id fails, so the next unit in the same level wins.
        assertTrue(await(smart.getInterstitial(new AdUnit("smart", "fan:,applovin:b"))) instanceof AppLovinInterstitialAdX);
        // Both units of the first level fail, so the choice falls to the second level.
        assertTrue(await(smart.getInterstitial(new AdUnit("smart", "admob:,fan:;applovin:b"))) instanceof AppLovinInterstitialAdX);
        // Every level holds only empty ids, so the result is null.
        assertNull(await(smart.getInterstitial(new AdUnit("smart", "admob:;fan:"))));
    }
}
