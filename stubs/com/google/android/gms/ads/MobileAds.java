/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): initialises at once and reports
 * it on the main thread. The README lists this stand-in.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /**
     * Every load answers on the main thread: a unit id that is not empty fills, an empty one fails.
     */
    public static void answer(String adUnitId, Runnable onFilled, java.util.function.Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && !adUnitId.isEmpty()) {
                onFilled.run();
            } else {
                onFailed.accept(new LoadAdError(3, "No fill: empty ad unit id", "com.google.android.gms.ads"));
            }
        });
    }
}
