/*
 * Wraps a loaded MAX interstitial. show stores the runnables and starts display. The network's
 * listener later calls onAdHidden or onAdDisplayFailed to run them.
 */
package com.shamanland.ad.applovin;

import android.app.Activity;

import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl;
import com.shamanland.ad.InterstitialAdX;

public class AppLovinInterstitialAdX implements InterstitialAdX {
    private final MaxFullscreenAdImpl ad;
    private Runnable onClosed;
    private Runnable onError;

    public AppLovinInterstitialAdX(MaxFullscreenAdImpl ad) {
        this.ad = ad;
    }

    /**
     * Runs nothing if show has not been called yet or was given a null onClosed.
     */
    public void onAdHidden() {
        if (onClosed != null) {
            onClosed.run();
        }
    }

    public void onAdDisplayFailed() {
        if (onError != null) {
            onError.run();
        }
    }

    @Override
    public boolean show(Activity activity, Runnable onClosed, Runnable onError) {
        // Stored before showAd, so listener events fired during display find them. A second show
        // replaces the earlier pair.
        this.onClosed = onClosed;
        this.onError = onError;

        ad.showAd(null, null, activity);

        // Always true here. Display failures arrive later through onAdDisplayFailed, not through
        // the return value.
        return true;
    }
}
