/*
 * Routes each ad request to the network registered under the unit's network key, obtaining that
 * network from its LazyRef only when a request arrives. A unit whose key has no entry gets a
 * Promise of null. Its own lifecycle stays at RESUMED.
 */
package com.shamanland.ad.composite;

import android.content.Context;
import android.graphics.Point;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdUnit;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;

import java.util.Map;

public class CompositeAdNetwork implements AdNetwork {
    /**
     * Maps a unit's network key to a LazyRef that yields an AdNetwork; a value of any other type
     * fails the casts below.
     */
    private final Map networks;

    private final LifecycleRegistry registry;

    public CompositeAdNetwork(Map networks) {
        this.networks = networks;
        this.registry = new LifecycleRegistry(this);
        this.registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    private LazyRef getAdNetwork(AdUnit adUnit) {
        return (LazyRef) networks.get(adUnit.getNetwork());
    }

    @Override
    public Promise getBanner(Context context, AdUnit adUnit, Point size) {
        LazyRef adNet = getAdNetwork(adUnit);

        if (adNet == null) {
            return Promise.value(null);
        }

        // The network object is fetched here, per request, rather than when the composite is
        // built.
        AdNetwork adNetwork = (AdNetwork) adNet.get();

        return adNetwork.getBanner(context, adUnit, size);
    }

    @Override
    public Promise getInterstitial(AdUnit adUnit) {
        LazyRef adNet = getAdNetwork(adUnit);

        if (adNet == null) {
            return Promise.value(null);
        }

        AdNetwork adNetwork = (AdNetwork) adNet.get();

        return adNetwork.getInterstitial(adUnit);
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
