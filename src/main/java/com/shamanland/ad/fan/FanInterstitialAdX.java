/*
 * Wraps a loaded InterstitialAd: show stores the close callback and displays the ad, and the
 * loader's listener calls onInterstitialDismissed to run that stored callback.
 */
package com.shamanland.ad.fan;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.InterstitialAd;
import com.shamanland.ad.InterstitialAdX;

public class FanInterstitialAdX implements InterstitialAdX {
    private final InterstitialAd ad;
    private Runnable onClosed;

    public FanInterstitialAdX(@NonNull final InterstitialAd ad) {
        this.ad = ad;
    }

    public void onInterstitialDismissed() {
        if (onClosed != null) {
            onClosed.run();
        }
    }

    @Override
    public boolean show(@NonNull final Activity activity,
                        @Nullable final Runnable onClosed,
                        @Nullable final Runnable onError) {
        // Each show replaces the previous callback; a null callback makes dismissal do nothing.
        this.onClosed = onClosed;

        ad.show();

        return true;
    }
}
