/*
 * Serves as the base for interstitial ads that start loading only after their ad network reports
 * it is initialized, and that publish the loaded ad through LiveData. Subclasses implement
 * onLoadAd and report back through onLoaded, onClosed and onReset. A non-null adRef marks a load
 * as pending or done, and closing an ad stamps the shared time used by isIntervalPassed.
 */
package com.shamanland.ad.common;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdUnit;
import com.shamanland.ad.InterstitialAdX;
import com.shamanland.ad.SharedTimeHolder;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;

public abstract class CommonInterstitialAdX implements InterstitialAdX {

    protected final Context context;
    private final AdNetwork adNetwork;
    protected final AdUnit adUnit;
    protected final LazyRef<SharedTimeHolder> timeHolder;

    /**
     * Null until loadAd runs, and null again after onReset. A holder whose value is null means a
     * load is still pending.
     */
    protected MutableLiveData<Ad> adRef;
    protected final MutableLiveData<Boolean> adClosed = new MutableLiveData<>();

    public CommonInterstitialAdX(Context context, AdNetwork adNetwork, AdUnit adUnit, LazyRef<SharedTimeHolder> timeHolder) {
        this.context = context;
        this.adNetwork = adNetwork;
        this.adUnit = adUnit;
        this.timeHolder = timeHolder;
    }

    @Override
    public LiveData<Boolean> getAdClosed() {
        return adClosed;
    }

    @Override
    public boolean isIntervalPassed(long intervalMillis) {
        return timeHolder.get().isIntervalPassed(intervalMillis);
    }

    @Override
    public boolean isLoaded() {
        return adRef != null && adRef.getValue() != null;
    }

    @Override
    public LiveData<Ad> loadAd() {
        // Repeated calls during a pending load return the same LiveData and do not start a second
        // load.
        if (adRef == null) {
            adRef = new MutableLiveData<>();

            // This owner is always resumed, so the wait for initialization is not tied to any
            // screen's lifecycle.
            final LifecycleOwner forever = ForeverAliveLifecycleOwner.get();
            Promise.wrap(forever, adNetwork.getInitialized(adUnit))
                    .once(forever, it -> {
                        onLoadAd();
                        return null;
                    });
        }
        return adRef;
    }

    protected abstract void onLoadAd();

    protected void onClosed() {
        // The close time is saved first, so later interval checks measure from this close.
        timeHolder.get().updateTime();
        onReset();
        adClosed.setValue(true);
    }

    protected void onReset() {
        if (adRef != null) {
            adRef.setValue(null);
            // Observers receive null first. Dropping the holder then lets the next loadAd start a
            // fresh load.
            adRef = null;
        }
    }

    protected void onLoaded(Ad ad) {
        // A result that arrives after onReset is ignored, because adRef is null by then.
        if (adRef != null) {
            adRef.setValue(ad);
        }
    }
}
