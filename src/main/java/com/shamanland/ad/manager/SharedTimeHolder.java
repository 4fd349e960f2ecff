/*
 * Stores the time of the last event under one SharedPreferences key: updateTime writes the current
 * clock, and isIntervalPassed compares the clock against the stored value, reading a missing key
 * as 0.
 */
package com.shamanland.ad.manager;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.shamanland.common.utils.LazyRef;

public class SharedTimeHolder {
    private final LazyRef<SharedPreferences> prefs;
    private final String key;

    public SharedTimeHolder(@NonNull final LazyRef<SharedPreferences> prefs,
                            @NonNull final String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public boolean isIntervalPassed(final long intervalInMillis) {
        final long now = System.currentTimeMillis();
        final long then = prefs.get().getLong(key, 0L);

        if (then > now) {
            /* current time or shared prefs returns invalid value,
             so report as anything was never done before */
            return true;
        } else {
            // The comparison is strict: with then 1000 and an interval of 500, a now of 1500 gives
            // false and 1501 gives true.
            return now > then + intervalInMillis;
        }
    }

    public void updateTime() {
        prefs.get().edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
