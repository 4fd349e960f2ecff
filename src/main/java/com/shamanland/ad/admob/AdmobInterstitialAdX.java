/*
 * Shows a loaded Google interstitial and maps its full-screen callbacks onto the optional onClosed
 * and onError runnables.
 */
package com.shamanland.ad.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.shamanland.ad.InterstitialAdX;

public class AdmobInterstitialAdX implements InterstitialAdX {
    private final InterstitialAd ad;

    public AdmobInterstitialAdX(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public boolean show(Activity activity, Runnable onClosed, Runnable onError) {
        // Installed before show, so a failure or dismissal during display reaches the runnables. A
        // null runnable is skipped.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError e) {
                if (onError != null) {
                    onError.run();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });

        // True means show returned without throwing. A later display failure still arrives through
        // onError. A thrown error runs onError at once and yields false.
        try {
            ad.show(activity);
            return true;
        } catch (Throwable e) {
            if (onError != null) {
                onError.run();
            }
        }

        return false;
    }
}
