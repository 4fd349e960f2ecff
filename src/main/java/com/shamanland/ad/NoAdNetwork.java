/*
 * An ad network that serves no ads. It reports itself resumed from construction on and answers
 * every banner and interstitial request with a promise over a null value.
 */
package com.shamanland.ad;

import android.content.Context;
import android.graphics.Point;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.shamanland.common.utils.Promise;

/**
 * Fallback ad network.
 * Its purpose is to ignore all ad requests.
 */
public class NoAdNetwork implements AdNetwork {
    private final LifecycleRegistry registry = new LifecycleRegistry(this);

    /**
     * Set in the constructor, so observers see RESUMED from the moment the network exists.
     */
    public NoAdNetwork() {
        registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    @Override
    public Promise getBanner(Context context, AdUnit unit, Point size) {
        return Promise.value(null);
    }

    @Override
    public Promise getInterstitial(AdUnit unit) {
        return Promise.value(null);
    }
}
