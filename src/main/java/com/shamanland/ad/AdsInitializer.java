package com.shamanland.ad;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdsInitializer {
    private final Context context;

    private final MutableLiveData<Boolean> initialized = new MutableLiveData<>();

    private final AtomicBoolean initCalled = new AtomicBoolean();

    public AdsInitializer(Context context) {
        this.context = context;
    }

    public LiveData<Boolean> init() {
        if (initCalled.compareAndSet(false, true)) {
            MobileAds.initialize(context, status -> initialized.setValue(true));
        }

        return initialized;
    }
}
