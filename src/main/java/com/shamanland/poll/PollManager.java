/*
 * Creates one shared instance on first use, bound to the application context, and reads the poll
 * from remote config. The poll is active only when poll_active is true and at least one config key
 * starts with the language-specific option prefix. Option ids are those full config keys.
 * chooseOption strips the prefix before storing the choice as the poll analytics property. The
 * constructor sets that property to no when its marker preference is not yet present.
 */
package com.shamanland.poll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.shamanland.analytics.Analytics;
import com.shamanland.common.R;
import com.shamanland.remoteconfig.RemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Poll manager.
 */
public class PollManager {

    @SuppressLint("StaticFieldLeak")
    private static PollManager instance;

    public static PollManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PollManager.class) {
                if (instance == null) {
                    // Only the application context is kept, whatever context the first caller
                    // passes.
                    instance = new PollManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private final Analytics analytics;
    private final RemoteConfig config;
    private final Context context;

    private PollManager(Context context) {
        this.context = context;

        this.config = RemoteConfig.getInstance(context);
        this.analytics = Analytics.getInstance(context);

        SharedPreferences prefs = context.getSharedPreferences("13483bef", Context.MODE_PRIVATE);
        // The marker is written once, so the poll property is set to no on the first construction
        // only, not on later launches.
        if (prefs.contains("db7ff942") == false) {
            prefs.edit()
                    .putBoolean("db7ff942", true)
                    .apply();

            analytics.setProperty("poll", "no");
        }
    }

    /**
     * Checks if poll is active. It should have at least one option.
     *
     * @return true if poll is active, false otherwise.
     */
    public boolean isActive() {
        boolean flag = config.getBoolean("poll_active", false);

        Set<String> keys = config.getKeysByPrefix(getPrefix());
        flag = flag && (keys.size() > 0);

        return flag;
    }

    /**
     * Returns options.
     *
     * @return Map of (id + text) for options.
     */
    public Map<String, String> getOptions() {
        Set<String> keys = config.getKeysByPrefix(getPrefix());

        Map<String, String> result = new HashMap<>(keys.size());
        for (String key : keys) {
            String value = config.getString(key, null);

            if (value != null) {
                result.put(key, value);
            }
        }

        return result;
    }

    /**
     * Sets option user chosen.
     *
     * @param key
     *         One of map keys returned with getOptions() method.
     */
    public void chooseOption(String key) {
        String prefix = getPrefix();
        if (key.startsWith(prefix) == true) {
            key = key.substring(prefix.length());
        }

        analytics.setProperty("poll", key);
    }

    private String getPrefix() {
        // The prefix depends on the lang string resource: with lang en it is poll_opt_en_, and
        // chooseOption turns the key poll_opt_en_a into a.
        return "poll_opt_" + context.getString(R.string.lang) + "_";
    }
}
