/*
 * A process-wide singleton built on the application context, so it holds no screen. Each getter
 * returns the same LazyRef every time, and that LazyRef's supplier runs only on its first get().
 */
package com.shamanland.privatescreenshots.componentlocator;

import android.content.Context;

import com.shamanland.ad.AdConfigManager;
import com.shamanland.ad.AdsInitializer;
import com.shamanland.analytics.Analytics;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.privatescreenshots.BuildConfig;

import java.io.File;
import java.util.Arrays;

/**
 * The parts the app shares, each made on first use.
 */
public class ComponentLocator {

    private static ComponentLocator instance;

    public static ComponentLocator getInstance(Context context) {
        // The context of the first call is the one kept. Later callers' contexts are ignored.
        if (instance == null) {
            synchronized (ComponentLocator.class) {
                if (instance == null) {
                    instance = new ComponentLocator(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private final LazyRef<AdsInitializer> adsInitializer;
    private final LazyRef<AdConfigManager> adConfigManager;
    private final LazyRef<Analytics> analytics;

    private ComponentLocator(Context context) {
        // The suppliers capture the application context, and nothing is constructed until some
        // caller calls get(). The AdConfigManager receives the ad_config preferences, three unit
        // names, a supplier that returns null, two folders in the app's private storage, and the
        // two config strings from the build.
        adsInitializer = new LazyRef<>(() -> new AdsInitializer(context));
        // The config names the units the app shows; it has no source of a newer config. When a
        // stored config changes, the user's screenshots and the notes databases are kept.
        adConfigManager = new LazyRef<>(() -> new AdConfigManager(
                context,
                context.getSharedPreferences("ad_config", Context.MODE_PRIVATE),
                () -> Arrays.asList("bannerMain", "interstitialMain", "interstitialSmart"),
                () -> null,
                () -> Arrays.asList(new File(context.getFilesDir(), "screenshots"),
                        new File(context.getFilesDir().getParentFile(), "databases")),
                BuildConfig.AD_CONFIG,
                BuildConfig.AD_CONFIG_KEY));
        // Analytics keeps its own singleton, so this LazyRef only defers reaching it.
        analytics = new LazyRef<>(() -> Analytics.getInstance(context));
    }

    public LazyRef<AdsInitializer> getAdsInitializer() {
        return adsInitializer;
    }

    public LazyRef<AdConfigManager> getAdConfigManager() {
        return adConfigManager;
    }

    public LazyRef<Analytics> getAnalytics() {
        return analytics;
    }
}
