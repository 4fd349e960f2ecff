package com.shamanland.ad;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.shamanland.common.utils.LazyRef;

import java.util.HashMap;
import java.util.Map;

public class InterstitialHolder {
    private final Context context;
    private final LazyRef<AdsInitializer> adsInitializer;
    private final SharedTimeHolder timeHolder;

    private final Map<String, InterstitialWrapper> ads = new HashMap<>();

    public InterstitialHolder(Context context,
                              LazyRef<AdsInitializer> adsInitializer,
                              SharedTimeHolder timeHolder) {
        this.context = context;
        this.adsInitializer = adsInitializer;
        this.timeHolder = timeHolder;
    }

    public InterstitialWrapper getAd(String adUnit, AdRequest adRequest) {
        InterstitialWrapper ad = ads.get(adUnit);
        if (ad == null) {
            ad = new InterstitialWrapper(context, adsInitializer, adUnit, adRequest, timeHolder);
            ads.put(adUnit, ad);
        }

        return ad;
    }
}
