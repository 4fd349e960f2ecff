/*
 * Contract for an ad network provider: a lifecycle owner that hands out banners and interstitials
 * for ad units as promises.
 */
package com.shamanland.ad;

import android.content.Context;
import android.graphics.Point;

import androidx.lifecycle.LifecycleOwner;

import com.shamanland.common.utils.Promise;

/**
 * This represents one ad network provider
 */
public interface AdNetwork extends LifecycleOwner {
    Promise getBanner(Context context, AdUnit unit, Point size);

    Promise getInterstitial(AdUnit unit);
}
