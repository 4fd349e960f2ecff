/*
 * Shows a loaded ad by launching BowActivity with the ad content and the dismiss callback.
 */
package com.shamanland.ad.bow;

import android.app.Activity;

import com.shamanland.ad.InterstitialAdX;

public class BowInterstitialAdX implements InterstitialAdX {
    private final BowAdContent content;

    public BowInterstitialAdX(BowAdContent content) {
        this.content = content;
    }

    @Override
    public boolean show(Activity activity, Runnable onDismiss, Runnable onError) {
        try {
            activity.startActivity(BowActivity.createIntent(activity, content, onDismiss));
            return true;
        } catch (Throwable err) {
            if (onError != null) {
                onError.run();
            }
            return false;
        }
    }
}
