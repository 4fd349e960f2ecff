/*
 * Stand-in for AppLovin MAX (an ad service, not rebuilt here): initialises at once and reports it on
 * the main thread. The README lists this stand-in.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    /** The SDK's core, handed to full-screen ads. */
    public final Object coreSdk = new Object();

    private final Settings settings = new Settings();

    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new Object()));
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public Settings getSettings() {
        return settings;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(Object configuration);
    }

    public static class Settings {
        private List<String> testDeviceAdvertisingIds;

        public void setTestDeviceAdvertisingIds(List<String> ids) {
            this.testDeviceAdvertisingIds = ids;
        }
    }

    /**
     * Every load answers on the main thread: a unit id that is not empty fills, an empty one fails.
     */
    public static void answer(String adUnitId, Runnable onFilled, Runnable onFailed) {
        new Handler(Looper.getMainLooper()).post(adUnitId != null && !adUnitId.isEmpty() ? onFilled : onFailed);
    }
}
