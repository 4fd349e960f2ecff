/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): a banner view that fills when its
 * unit id is not empty and shows a plain grey block then.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.answer(adUnitId, () -> {
            setBackgroundColor(Color.LTGRAY);
            listener.onAdLoaded(() -> adUnitId);
        }, () -> listener.onAdLoadFailed(adUnitId, () -> "No fill: empty ad unit id"));
    }
}
