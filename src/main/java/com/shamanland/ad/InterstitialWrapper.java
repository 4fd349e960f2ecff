package com.shamanland.ad;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.Promise;

public class InterstitialWrapper {
    private final Context context;
    private final LazyRef<AdsInitializer> adsInitializer;
    private final String adUnitId;
    private final AdRequest adRequest;

    protected final SharedTimeHolder timeHolder;
    protected final MutableLiveData<Boolean> adClosed = new MutableLiveData<>();

    protected MutableLiveData<Ad> ad;

    private final InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    timeHolder.updateTime();
                    InterstitialWrapper.this.ad.setValue(null);
                    InterstitialWrapper.this.ad = null;
                    adClosed.setValue(true);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    InterstitialWrapper.this.ad.setValue(null);
                    InterstitialWrapper.this.ad = null;
                }
            });

            InterstitialWrapper.this.ad.setValue(new Ad(ad));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            InterstitialWrapper.this.ad.setValue(null);
            InterstitialWrapper.this.ad = null;
        }
    };

    public InterstitialWrapper(Context context,
                               LazyRef<AdsInitializer> adsInitializer,
                               String adUnitId,
                               AdRequest adRequest,
                               SharedTimeHolder timeHolder) {
        this.context = context;
        this.adsInitializer = adsInitializer;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.timeHolder = timeHolder;
    }

    public LiveData<Boolean> getAdClosed() {
        return adClosed;
    }

    public boolean isIntervalPassed(long interval) {
        return timeHolder.isIntervalPassed(interval);
    }

    public boolean isLoaded() {
        return ad != null && ad.getValue() != null;
    }

    public LiveData<Ad> loadAd() {
        if (ad == null) {
            ad = new MutableLiveData<>();

            LifecycleOwner lifecycleOwner = ForeverAliveLifecycleOwner.get();
            Promise.wrap(lifecycleOwner, adsInitializer.get().init())
                .once(lifecycleOwner, completed -> {
                    InterstitialAd.load(context, adUnitId, adRequest, callback);
                    return null;
                });
        }

        return ad;
    }

    public static class Ad {
        private final InterstitialAd ad;

        public Ad(InterstitialAd ad) {
            this.ad = ad;
        }

        public void show(Activity activity) {
            ad.show(activity);
        }
    }
}
