/*
 * Google Mobile Ads backend for the shared CommonAdNetwork base. It initializes the SDK, loads
 * banners as AdView instances and loads interstitials wrapped in AdmobInterstitialAdX. Each load
 * reports through a one-argument callback, which gets the loaded object on success and null on
 * failure. In debug builds, as Dev.isDebug judges them, requests use fixed debug unit ids instead
 * of the configured unit id.
 */
package com.shamanland.ad.admob;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.shamanland.ad.AdUnit;
import com.shamanland.ad.common.CommonAdNetwork;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.utils.Utils;
import com.shamanland.dev.Dev;

public class AdmobAdNetwork extends CommonAdNetwork {
    /**
     * Shared prefix of the debug unit ids below.
     */
    private static final String AD_UNIT_PREFIX = new String(new char[] {'c', 'a', '-', 'a', 'p', 'p', '-', 'p', 'u', 'b', '-'}) + "3940256099942544/";
    private static final String DEBUG_BANNER_AD_UNIT_ID = AD_UNIT_PREFIX + "6300978111";
    private static final String DEBUG_INTERSTITIAL_AD_UNIT_ID = AD_UNIT_PREFIX + "8691691433";
    private static final String DEBUG_REWARDED_AD_UNIT_ID = AD_UNIT_PREFIX + "5224354917";

    /**
     * Used for SDK initialization and interstitial loads. Banners use the context passed to
     * newBanner instead.
     */
    private final Context context;

    public AdmobAdNetwork(Context context) {
        this.context = context;
    }

    @Override
    protected void onInitialize(Function1 function) {
        // The callback gets true once initialization completes, whatever status the SDK reports.
        MobileAds.initialize(context, (status) -> function.call(true));
    }

    @Override
    public void newBanner(Context context, AdUnit unit, Point size, Function1 callback) {
        final AdView ad = new AdView(Utils.notNull(context));
        // Point.x and Point.y become the banner width and height, which AdSize takes in dp.
        ad.setAdSize(new AdSize(Utils.notNull(size).x, Utils.notNull(size).y));
        // The debug check uses the context parameter here, not the field.
        ad.setAdUnitId(Dev.isDebug(context) ? DEBUG_BANNER_AD_UNIT_ID : unit.getId());
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.call(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                // A load failure passes null.
                callback.call(null);
            }
        });

        // The listener is attached before loading, so the load result reaches the callback.
        ad.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void newInterstitial(AdUnit unit, Function1 callback) {
        InterstitialAd.load(
                context,
                Dev.isDebug(context) ? DEBUG_INTERSTITIAL_AD_UNIT_ID : unit.getId(),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        callback.call(null);
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // On success the callback gets the wrapper, not the raw SDK ad, so callers
                        // can show it through InterstitialAdX.
                        callback.call(new AdmobInterstitialAdX(ad));
                    }
                }
        );
    }
}
