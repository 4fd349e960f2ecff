package com.shamanland.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Screen that shows one interstitial over the caller. The ad and its close callback cannot travel
 * in an intent, so they wait here under an id that the intent carries. It runs the callback when
 * the ad closes or fails, then finishes.
 */
public class AdProxyActivity extends Activity {
    private static final String EXTRA_ID = "ad_proxy_id";

    private static final AtomicLong sequence = new AtomicLong();

    private static final Map<Long, Pair<InterstitialAdX, Runnable>> pending = new ConcurrentHashMap<>();

    public static Intent createIntent(Activity activity, InterstitialAdX adX, Runnable onClosed) {
        long id = sequence.incrementAndGet();
        pending.put(id, Pair.create(adX, onClosed));
        return new Intent(activity, AdProxyActivity.class).putExtra(EXTRA_ID, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken once: a recreated screen finds nothing and closes.
        Pair<InterstitialAdX, Runnable> ad = pending.remove(getIntent().getLongExtra(EXTRA_ID, 0L));
        Runnable done = () -> {
            if (ad != null && ad.second != null) {
                ad.second.run();
            }
            finish();
        };
        if (ad == null || !ad.first.show(this, done, done)) {
            done.run();
        }
    }
}
