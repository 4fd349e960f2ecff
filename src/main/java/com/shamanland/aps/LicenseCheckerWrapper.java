/*
 * Exposes license validity as LiveData holding a pair of Boolean flags.
 */
package com.shamanland.aps;

import android.util.Pair;

import androidx.lifecycle.LiveData;

public interface LicenseCheckerWrapper {

    LiveData getValid();

    /**
     * Valid if either flag is TRUE; before any value arrives, returns defaultValue.
     */
    default boolean isValid(boolean defaultValue) {
        Pair v = (Pair) getValid().getValue();

        if (v == null) {
            return defaultValue;
        }

        return Boolean.TRUE.equals(v.first) || Boolean.TRUE.equals(v.second);
    }
}
