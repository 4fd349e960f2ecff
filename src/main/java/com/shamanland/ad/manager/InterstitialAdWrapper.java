/*
 * Tracks one interstitial unit through loading and showing. load starts a single request through
 * the network and exposes the outcome as a Promise backed by LiveData; success keeps the
 * InterstitialAdX and marks it loaded, while failure drops the LiveData so that a later load can
 * retry. show launches AdProxyActivity with the ad. When the proxy reports closing, the state is
 * reset and the shared time is stamped, which isIntervalPassed then uses to space out displays.
 */
package com.shamanland.ad.manager;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.shamanland.ad.AdNetwork;
import com.shamanland.ad.AdProxyActivity;
import com.shamanland.ad.AdUnit;
import com.shamanland.ad.InterstitialAdX;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;

public class InterstitialAdWrapper {
    private final AdUnit adUnit;

    private final LazyRef<AdNetwork> adNetwork;
    private final LazyRef<SharedTimeHolder> timeHolder;

    private MutableLiveData<Boolean> loadedLiveData;

    private InterstitialAdX adX;
    private boolean shown;

    public InterstitialAdWrapper(@NonNull final LazyRef<AdNetwork> adNetwork,
                                 @NonNull final LazyRef<SharedTimeHolder> timeHolder,
                                 @NonNull final AdUnit adUnit) {
        this.adNetwork = adNetwork;
        this.timeHolder = timeHolder;
        this.adUnit = adUnit;
    }

    public boolean isIntervalPassed(final long intervalInMillis) {
        return timeHolder.get().isIntervalPassed(intervalInMillis);
    }

    public boolean isLoaded() {
        return loadedLiveData != null && TRUE.equals(loadedLiveData.getValue());
    }

    @NonNull
    public Promise load() {
        // While a request is pending or an ad is loaded, further calls reuse this LiveData instead
        // of starting another request.
        if (loadedLiveData == null) {
            loadedLiveData = new MutableLiveData<>();

            adNetwork.get().getInterstitial(adUnit).once(adNetwork.get(), (createdAdX) -> {
                adX = (InterstitialAdX) createdAdX;

                if (createdAdX != null) {
                    loadedLiveData.setValue(TRUE);
                } else {
                    loadedLiveData.setValue(FALSE);
                    // Dropping the LiveData after posting FALSE lets the next load retry; a
                    // Promise already returned still holds the old LiveData and sees FALSE.
                    loadedLiveData = null;
                }

                return null;
            });
        }

        return Promise.wrap(adNetwork.get(), loadedLiveData);
    }

    public boolean show(@NonNull final Activity activity, final int requestCode) {
        final InterstitialAdX adX = this.adX; // it may be reset, so keep link
        if (adX != null && !shown) {
            try {
                // On close the wrapper forgets the ad and its load state, so a new load is needed
                // before the next show, and the shared time is stamped for interval checks.
                final Intent intent = AdProxyActivity.createIntent(activity, adX, () -> {
                    InterstitialAdWrapper.this.adX = null;
                    shown = false;
                    loadedLiveData = null;

                    timeHolder.get().updateTime();
                });

                activity.startActivityForResult(intent, requestCode);
                activity.overridePendingTransition(0, 0);

                // Set only after the activity launch succeeds, and it blocks a second show until
                // the close callback clears it. Any exception during the launch returns false and
                // leaves the state unchanged.
                shown = true;

                return true;
            } catch (Throwable ignored) {
            }
        }

        return false;
    }
}
