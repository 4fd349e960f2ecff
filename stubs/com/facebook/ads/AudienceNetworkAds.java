/*
 * Stand-in for Audience Network (an ad service, not rebuilt here): initialises at once and reports
 * success on the main thread. The README lists this stand-in.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(() -> true));
        }
    }

    /**
     * Every load answers on the main thread: a placement id that is not empty fills, an empty one
     * fails.
     */
    static void answer(Ad ad, String placementId, AbstractAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId != null && !placementId.isEmpty()) {
                listener.onAdLoaded(ad);
            } else {
                listener.onError(ad, new AdError(1001, "No fill: empty placement id"));
            }
        });
    }
}
