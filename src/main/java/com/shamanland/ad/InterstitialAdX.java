package com.shamanland.ad;

import android.app.Activity;

/**
 * One loaded interstitial. Implementations route close and failure events from the SDK to the
 * runnables given to show.
 */
public interface InterstitialAdX {
    /**
     * Show an interstitial
     *
     * @param activity a host activity
     * @param onClosed to call when full screen content closed
     * @param onError  to call on error
     * @return {@code true} if successfully displayed
     */
    boolean show(Activity activity, Runnable onClosed, Runnable onError);
}
