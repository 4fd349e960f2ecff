/*
 * Stand-in for Audience Network (an ad service, not rebuilt here): a banner view that fills when its
 * placement id is not empty and shows a plain grey block then.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;

    /**
     * adSize is ignored in this stub, while the Audience Network banner uses it to size the view.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        AudienceNetworkAds.answer(this, placementId, new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                setBackgroundColor(Color.LTGRAY);
                config.listener.onAdLoaded(ad);
            }

            @Override
            public void onError(Ad ad, AdError error) {
                config.listener.onError(ad, error);
            }
        });
    }

    public static class LoadConfig {
        final AbstractAdListener listener;

        LoadConfig(AbstractAdListener listener) {
            this.listener = listener;
        }
    }

    public static class LoadConfigBuilder {
        private AbstractAdListener listener;

        public LoadConfigBuilder withAdListener(AbstractAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener);
        }
    }
}
