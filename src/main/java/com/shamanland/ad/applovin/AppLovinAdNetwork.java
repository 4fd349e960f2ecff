/*
 * AppLovin MAX backend for CommonAdNetwork. It initializes the SDK with MAX mediation, loads
 * banners as MaxAdView, and wraps interstitials in AppLovinInterstitialAdX once they load. Load
 * results go to a one-argument callback: the ad on success, null on failure. In debug builds the
 * device's advertising id is registered as a test device before setup, and fixed debug unit ids
 * replace the configured ones. Display events of an interstitial are relayed from the SDK listener
 * to its wrapper, which holds the runnables given at show time.
 */
package com.shamanland.ad.applovin;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.shamanland.ad.AdUnit;
import com.shamanland.ad.common.CommonAdNetwork;
import com.shamanland.common.lang.Function1;
import com.shamanland.common.utils.ActiveComponents;
import com.shamanland.common.utils.Utils;
import com.shamanland.dev.Dev;

import java.util.Collections;

public class AppLovinAdNetwork extends CommonAdNetwork {
    /**
     * Fixed unit ids used instead of the configured ones in debug builds.
     */
    private static final String DEBUG_BANNER_AD_UNIT_ID = String.valueOf(8821488877876696969L);
    private static final String DEBUG_INTERSTITIAL_AD_UNIT_ID = String.valueOf(-3933423444033076544L);
    private static final String DEBUG_REWARDED_VIDEO_AD_UNIT_ID = String.valueOf(-7547478970965427073L);

    private final Context context;

    public AppLovinAdNetwork(Context context) {
        this.context = context;
    }

    /**
     * Sets the mediation provider before initializing the SDK. The callback gets true when
     * initialization completes.
     */
    private void performInitialize(Function1 function) {
        AppLovinSdk.getInstance(context).setMediationProvider("max");

        AppLovinSdk.initializeSdk(context, (config) -> function.call(true));
    }

    @Override
    protected void onInitialize(Function1 function) {
        // Only debug builds register a test device, which needs the advertising id first. Release
        // builds initialize at once.
        if (Dev.isDebug(context)) {
            ActiveComponents.getActivity();
            // the advertising id is fetched off the main thread, the SDK is set up on the main thread
            (new Thread(() -> {
                final String advertisingId = Utils.getAdvertisingId(context);
                (new Handler(Looper.getMainLooper())).post(() -> {
                    // Without an advertising id no test device can be registered, so the SDK is
                    // left uninitialized and false is reported.
                    if (advertisingId != null) {
                        AppLovinSdk
                                .getInstance(context)
                                .getSettings()
                                .setTestDeviceAdvertisingIds(Collections.singletonList(advertisingId));
                        performInitialize(function);
                    } else {
                        function.call(false);
                    }
                });
            })).start();
        } else {
            performInitialize(function);
        }
    }

    @Override
    public void newBanner(Context context, AdUnit unit, Point size, Function1 callback) {
        // Uses the context parameter, not the field, both for the debug check and for the view.
        final MaxAdView ad = new MaxAdView(
                Dev.isDebug(context) ? DEBUG_BANNER_AD_UNIT_ID : unit.getId(),
                context
        );
        // Centers the banner content inside the view.
        ad.setGravity(Gravity.CENTER);
        ad.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                callback.call(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError e) {
                // A load failure passes null.
                callback.call(null);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // no op
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // no op
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // no op
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
                // no op
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                // no op
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError e) {
                // no op
            }
        });
        // The listener is attached before loading, so the load result reaches the callback.
        ad.loadAd();
    }

    @Override
    protected void newInterstitial(AdUnit unit, Function1 callback) {
        // This same object is later handed to the wrapper, which calls showAd on it.
        final MaxFullscreenAdImpl ad = new MaxFullscreenAdImpl(
                Dev.isDebug(context) ? DEBUG_INTERSTITIAL_AD_UNIT_ID : unit.getId(),
                MaxAdFormat.INTERSTITIAL,
                () -> null,
                "MaxInterstitialAd",
                AppLovinSdk.getInstance(context).coreSdk
        );

        ad.setListener(new MaxAdListener() {
            // Set only on a successful load. Display events that arrive while it is null have no
            // wrapper and are dropped.
            private AppLovinInterstitialAdX adX;

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                adX = new AppLovinInterstitialAdX(ad);
                callback.call(adX);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError e) {
                callback.call(null);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError e) {
                if (adX != null) {
                    // Forwards the failure to the runnable the caller gave to show.
                    adX.onAdDisplayFailed();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // no op
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (adX != null) {
                    // Dismissal is forwarded to the onClosed runnable stored by show.
                    adX.onAdHidden();
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // no op
            }
        });
        // Loading starts only after the listener is set, so onAdLoaded can create the wrapper.
        ad.loadAd();
    }
}
