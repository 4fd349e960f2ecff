/*
 * Accumulates ad revenue events into persisted counters and pushes coarse rollups to analytics.
 * Each RevenueValue arriving through call is matched by ad unit name to a config that gives its
 * preference keys and analytics properties, and units with no config are ignored. Impression
 * count, per-unit revenue and a shared grand total are read from SharedPreferences, incremented,
 * written back in one edit, then reported as bucketed strings.
 */
package com.shamanland.privatescreenshots.revenue;

import android.content.SharedPreferences;

import com.shamanland.ad.revenue.RevenueValue;
import com.shamanland.analytics.Analytics;
import com.shamanland.analytics.AnalyticsProperty;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RevenueTracker implements Function1 {
	/**
	 * Preference keys and analytics properties for one group of ad units.
	 */
	static class AdUnitConfig {
		final AnalyticsProperty propertyRevenue;
		final AnalyticsProperty propertyImpressions;
		final String keyRevenue;
		final String keyImpressions;

		AdUnitConfig(AnalyticsProperty propertyRevenue, AnalyticsProperty propertyImpressions, String keyRevenue, String keyImpressions) {
			this.propertyRevenue = propertyRevenue;
			this.propertyImpressions = propertyImpressions;
			this.keyRevenue = keyRevenue;
			this.keyImpressions = keyImpressions;
		}
	}

	private final static Map<String, AdUnitConfig> unitConfigs;

	static {
		final AdUnitConfig bannerUnitConfig = new AdUnitConfig(AnalyticsProperty.PROPERTY_21, AnalyticsProperty.PROPERTY_22, "73a59a560cb25631", "11269e478e4b78c5");
		final AdUnitConfig interstitialUnitConfig = new AdUnitConfig(AnalyticsProperty.PROPERTY_23, AnalyticsProperty.PROPERTY_24, "9ae7dff53ee5781e", "8f8df1cca8a4f2a8");

		final Map<String, AdUnitConfig> map = new HashMap<>();
		map.put("bannerMain", bannerUnitConfig);
		map.put("interstitialMain", interstitialUnitConfig);
		// Shares the interstitial config with interstitialMain, so both names add to the same
		// impression and revenue counters.
		map.put("interstitialSmart", interstitialUnitConfig);

		unitConfigs = map;
	}

	private final LazyRef<SharedPreferences> prefs;
	private final LazyRef<Analytics> analytics;

	public RevenueTracker(LazyRef<SharedPreferences> prefs, LazyRef<Analytics> analytics) {
		this.prefs = prefs;
		this.analytics = analytics;
	}

	// Entry point of the raw Function1 interface.
	@Override
	public Object call(Object o) {
		// The cast throws ClassCastException for any argument that is not a RevenueValue.
		return call((RevenueValue) o);
	}

	public Void call(RevenueValue value) {
		final AdUnitConfig unitConfig = unitConfigs.get(Utils.notNull(value).getAdUnit().getName());
		// Unmapped unit names leave prefs and analytics untouched.
		if (unitConfig == null) {
			return null;
		}

		// Missing keys read as 0, so the first impression of a unit stores 1.
		final long impressions = prefs.get().getLong(unitConfig.keyImpressions, 0) + 1;
		final long revenue = prefs.get().getLong(unitConfig.keyRevenue, 0) + value.getValueMicros();
		final long totalRevenue = prefs.get().getLong("c43f246f1704edbf", 0) + value.getValueMicros();
		// All three counters go into one editor, so they are applied together; apply writes to
		// disk asynchronously.
		prefs.get().edit()
				.putLong(unitConfig.keyImpressions, impressions)
				.putLong(unitConfig.keyRevenue, revenue)
				.putLong("c43f246f1704edbf", totalRevenue)
				.apply();

		// Integer division reports impressions in tens: 25 impressions gives "2".
		analytics.get().setProperty(unitConfig.propertyImpressions, "sum", String.valueOf(impressions / 10));
		// Converts micros to whole currency units, truncating: 2500000 gives "2".
		analytics.get().setProperty(unitConfig.propertyRevenue, "sum", String.valueOf(revenue / 1000000L));
		analytics.get().setProperty(AnalyticsProperty.PROPERTY_25, "sum", String.valueOf(totalRevenue / 1000000L));

		return null;
	}
}
