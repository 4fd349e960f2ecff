/*
 * Adapts the Audience Network SDK to CommonAdNetwork. onInitialize registers test devices in debug
 * builds, starts SDK initialization and passes a success flag to the callback. newBanner and
 * newInterstitial create an ad for the unit, switch to fixed debug ids when Dev.isDebug is true,
 * start loading, and give the callback the loaded object, or null on error. The interstitial
 * listener keeps the FanInterstitialAdX it created, so the SDK's dismissal event can reach that
 * wrapper.
 */
package com.shamanland.ad.fan;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.AudienceNetworkAds.InitListener;
import com.facebook.ads.AudienceNetworkAds.InitResult;
import com.facebook.ads.InterstitialAd;
import com.shamanland.ad.AdUnit;
import com.shamanland.ad.common.CommonAdNetwork;
import com.shamanland.common.lang.Function1;
import com.shamanland.dev.Dev;

public class FanAdNetwork extends CommonAdNetwork {
    /**
     * Appended to both debug ids below; those ids are built from char arrays and replace the
     * configured id only when the context reports a debug build.
     */
    private static final String AD_UNIT_SUFFIX = new String(new char[]{
            '#','Y','O','U','R','_','P','L','A','C','E','M','E','N','T','_','I','D'});

    private static final String DEBUG_BANNER_AD_UNIT_ID = new String(new char[]{
            'I','M','G','_','1','6','_','9','_','A','P','P','_','I','N','S','T','A','L','L'
    }) + AD_UNIT_SUFFIX;

    private static final String DEBUG_INTERSTITIAL_AD_UNIT_ID = new String(new char[]{
            'V','I','D','_','H','D','_','1','6','_','9','_','1','5','S','_','L','I','N','K'
    }) + AD_UNIT_SUFFIX;

    private final Context context;

    public FanAdNetwork(@NonNull Context context) {
        this.context = context;
    }

    @Override
    protected void onInitialize(@NonNull final Function1 callback) {
        if (Dev.isDebug(context)) {
            // Runs before initialize, so the test devices are registered before the SDK starts.
            AdSettings.addTestDevices(BuildConfig.testDevices);
        }

        final InitListener initListener = new InitListener() {
            @Override
            public void onInitialized(final InitResult result) {
                // A null result counts as failure, so the callback always receives a boolean.
                callback.call(result != null && result.isSuccess());
            }
        };

        AudienceNetworkAds.buildInitSettings(context).withInitListener(initListener).initialize();
    }

    @Override
    public void newBanner(@NonNull final Context context, @NonNull final AdUnit adUnit,
                          @NonNull final Point screenSize, @NonNull final Function1 callback) {
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        // Picks the taller banner when the given height allows it: a y of 60 keeps the 50 size,
        // while a y of 90 or more selects 90.
        if (screenSize.y >= 90) {
            adSize = AdSize.BANNER_HEIGHT_90;
        }

        // Uses the context parameter, not the field, both for the debug check and for building the
        // AdView.
        final String adUnitId = Dev.isDebug(context) ? DEBUG_BANNER_AD_UNIT_ID : adUnit.getId();
        final AdView ad = new AdView(context, adUnitId, adSize);

        ad.loadAd(ad.buildLoadAdConfig().withAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(final Ad metaData) {
                // The callback receives the AdView itself; on error it receives null, which
                // callers must treat as failure.
                callback.call(ad);
            }

            @Override
            public void onError(final Ad unused, final AdError error) {
                callback.call(null);
            }
        }).build());
    }

    @Override
    protected void newInterstitial(@NonNull final AdUnit adUnit, @NonNull final Function1 callback) {
        final String adUnitId = Dev.isDebug(context) ? DEBUG_INTERSTITIAL_AD_UNIT_ID : adUnit.getId();
        final InterstitialAd ad = new InterstitialAd(context, adUnitId);

        ad.loadAd(ad.buildLoadAdConfig().withAdListener(new AbstractAdListener() {
            // Set only once loading succeeds, so a dismissal event that arrives earlier is ignored
            // by onInterstitialDismissed below.
            private FanInterstitialAdX adX;

            @Override
            public void onAdLoaded(final Ad metaData) {
                adX = new FanInterstitialAdX(ad);
                callback.call(adX);
            }

            @Override
            public void onError(final Ad unused, final AdError error) {
                callback.call(null);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (adX != null) {
                    adX.onInterstitialDismissed();
                }
            }
        }).build());
    }
}
