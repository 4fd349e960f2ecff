/*
 * Bundles an Android context with two lazily resolved references into one immutable value; getters
 * expose the context and the revenue tracker reference.
 */
package com.shamanland.ad.common;

import android.content.Context;

import com.shamanland.common.utils.LazyRef;

public final class CommonAdNetworkParams {
    private final Context context;
    private final LazyRef analytics;
    private final LazyRef revenueTracker;

    public CommonAdNetworkParams(Context context, LazyRef analytics, LazyRef revenueTracker) {
        this.context = context;
        this.analytics = analytics;
        this.revenueTracker = revenueTracker;
    }

    public Context getContext() {
        return context;
    }

    public LazyRef getRevenueTracker() {
        return revenueTracker;
    }
}
