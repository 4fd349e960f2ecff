/*
 * Hands out one InterstitialAdWrapper per ad unit name. Each wrapper is created on the first
 * request from the AdConfig entry and then cached, so later callers share its load and show state.
 * Every wrapper is given the same network and time-holder references.
 */
package com.shamanland.ad.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.shamanland.ad.AdConfig;
import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdUnit;
import com.shamanland.common.utils.LazyRef;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
    private final Map<String, InterstitialAdWrapper> interstitialAds = new HashMap<>();
    private final Map<String, Object> rewardedAds = new HashMap<>();

    private final LazyRef<AdNetwork> adNetwork;
    private final LazyRef<AdConfig> adConfig;
    private final LazyRef<SharedTimeHolder> timeHolder;

    public AdManager(@NonNull final LazyRef<AdNetwork> adNetwork,
                     @NonNull final LazyRef<AdConfig> adConfig,
                     @NonNull final LazyRef<SharedTimeHolder> timeHolder) {
        this.adNetwork = adNetwork;
        this.adConfig = adConfig;
        this.timeHolder = timeHolder;
    }

    @Nullable
    public InterstitialAdWrapper getInterstitial(final @NonNull String name) {
        InterstitialAdWrapper ad = interstitialAds.get(name);
        if (ad == null) {
            // An unknown name returns null and caches nothing, so the config is consulted again on
            // the next call.
            AdUnit adUnit = adConfig.get().getAdUnit(name);
            if (adUnit != null) {
                ad = new InterstitialAdWrapper(adNetwork, timeHolder, adUnit);
                interstitialAds.put(name, ad);
            }
        }

        return ad;
    }
}
