/*
 * Stand-in for Audience Network (an ad service, not rebuilt here): an interstitial that loads when its
 * placement id is not empty; show() reports it dismissed on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private AbstractAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public AdView.LoadConfigBuilder buildLoadAdConfig() {
        return new AdView.LoadConfigBuilder();
    }

    public void loadAd(AdView.LoadConfig config) {
        listener = config.listener;
        AudienceNetworkAds.answer(this, placementId, listener);
    }

    public boolean show() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInterstitialDismissed(this));
        return true;
    }
}
