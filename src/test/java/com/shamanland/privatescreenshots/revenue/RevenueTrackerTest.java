/*
 * Feeds ad revenue values to RevenueTracker through call and checks the analytics user properties
 * it sets. Fourteen values across three unit names are checked, after one value whose unit name
 * leads to no stored data and no property at all.
 */
package com.shamanland.privatescreenshots.revenue;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shamanland.ad.AdUnit;
import com.shamanland.ad.revenue.RevenuePrecisionType;
import com.shamanland.ad.revenue.RevenueValue;
import com.shamanland.analytics.Analytics;
import com.shamanland.analytics.AnalyticsMock;
import com.shamanland.common.utils.LazyRef;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RevenueTrackerTest {

    @Test
    public void addsImpressionsAndMicrosPerUnitNameAndToTheTotal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseAnalytics firebase = AnalyticsMock.install(app);
        SharedPreferences prefs = app.getSharedPreferences("revenue", 0);
        // Both dependencies are LazyRef suppliers. Here they wrap the test's own preferences and
        // an Analytics instance backed by the mocked FirebaseAnalytics.
        RevenueTracker tracker = new RevenueTracker(new LazyRef<>(() -> prefs), new LazyRef<>(() -> Analytics.getInstance(app)));

        // After a value for bannerX, the preferences stay empty and no user property is set.
        tracker.call(new RevenueValue(new AdUnit("bannerX", "admob", "x"), 5_000_000L, "USD", RevenuePrecisionType.PRECISE));
        assertEquals(0, prefs.getAll().size());
        verify(firebase, never()).setUserProperty(anyString(), anyString());

        for (int i = 0; i < 12; i++) {
            // The cast makes this call use the method taking Object, so untyped values are counted
            // as well. Twelve values of 250,000 micros add up to 3,000,000.
            tracker.call((Object) new RevenueValue(new AdUnit("interstitialMain", "admob", "a"), 250_000L, "USD", RevenuePrecisionType.ESTIMATED));
        }
        // Together with the 3,000,000 above, these two bring the total to 6,500,000 micros across
        // the three units.
        tracker.call(new RevenueValue(new AdUnit("interstitialSmart", "smart", "s"), 2_000_000L, "USD", RevenuePrecisionType.PRECISE));
        tracker.call(new RevenueValue(new AdUnit("bannerMain", "admob", "b"), 1_500_000L, "USD", RevenuePrecisionType.PRECISE));

        // p24 receives this exact value four times. Each verify below without a count checks that
        // its exact pair was sent once.
        verify(firebase, times(4)).setUserProperty("p24", "sum:1");
        verify(firebase).setUserProperty("p23", "sum:5");
        verify(firebase).setUserProperty("p22", "sum:0");
        verify(firebase).setUserProperty("p21", "sum:1");
        verify(firebase).setUserProperty("p25", "sum:6");
    }
}
