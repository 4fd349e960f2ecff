/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): a full-screen ad that loads when its
 * unit id is not empty; showAd reports it displayed, then hidden, on the main thread.
 */
package com.applovin.impl.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxFullscreenAdImpl {
    public interface ActivityProvider {
        Activity getActivity();
    }

    private final String adUnitId;
    private final MaxAd maxAd;
    private MaxAdListener listener;

    public MaxFullscreenAdImpl(String adUnitId, MaxAdFormat format, ActivityProvider activityProvider, String tag, Object coreSdk) {
        this.adUnitId = adUnitId;
        this.maxAd = () -> adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.answer(adUnitId, () -> listener.onAdLoaded(maxAd),
                () -> listener.onAdLoadFailed(adUnitId, () -> "No fill: empty ad unit id"));
    }

    public void showAd(String placement, String customData, Activity activity) {
        listener.onAdDisplayed(maxAd);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdHidden(maxAd));
    }
}
