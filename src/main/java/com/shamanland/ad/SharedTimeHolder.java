/*
 * Stores one timestamp in preferences under a key and reports whether a given interval has passed
 * since then, so an action can be rate-limited across app restarts.
 */
package com.shamanland.ad;

import android.content.SharedPreferences;

import com.shamanland.common.utils.LazyRef;

public class SharedTimeHolder {

    private final LazyRef<SharedPreferences> prefs;
    private final String key;

    public SharedTimeHolder(LazyRef<SharedPreferences> prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    public boolean isIntervalPassed(long intervalMillis) {
        final long now = System.currentTimeMillis();
        final long time = prefs.get().getLong(key, 0);
        // A missing key reads as 0, so the first check passes. A stored time ahead of the current
        // clock also counts as passed.
        return time > now || now > time + intervalMillis;
    }

    public void updateTime() {
        prefs.get()
                .edit()
                .putLong(key, System.currentTimeMillis())
                .apply();
    }
}
