/*
 * Reads typed Firebase Remote Config values with caller-supplied defaults, optionally scoped by a
 * key prefix. Each getter goes through updateDefaultsAndGet, which prefixes the key, records the
 * default in a shared map, pushes the whole map to Firebase when that default changes, and then
 * reads the value. fetchAndActivate applies the fetch settings before fetching and activating,
 * chaining both tasks on the lifecycle owner. With a null Firebase instance, getters return the
 * caller's default, getKeysByPrefix returns an empty set and fetches resolve to false.
 */
package com.shamanland.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.Promise;
import com.shamanland.common.utils.TaskUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfig {
    private static RemoteConfig instance;

    /**
     * The app's one instance, over the app-wide lifecycle owner; fetched values are kept for an hour.
     */
    public static RemoteConfig getInstance(Context context) {
        // The outer check skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each building one.
        if (instance == null) {
            synchronized (RemoteConfig.class) {
                if (instance == null) {
                    // No key prefix and a 3600-second minimum fetch interval.
                    instance = new RemoteConfig(ForeverAliveLifecycleOwner.get(), FirebaseRemoteConfig.getInstance(), 3600L, null);
                }
            }
        }

        return instance;
    }

    private final LifecycleOwner lifecycleOwner;
    protected final FirebaseRemoteConfig config;
    private final long fetchIntervalSeconds;
    private final String keyPrefix;
    /**
     * Every non-null default seen so far, keyed by prefixed key; the whole map, not just the
     * changed entry, is sent to Firebase.
     */
    private final Map defaults;

    public RemoteConfig(final LifecycleOwner lifecycleOwner, final FirebaseRemoteConfig config, final long fetchIntervalSeconds, final String keyPrefix) {
        this.lifecycleOwner = lifecycleOwner;
        this.config = config;
        this.fetchIntervalSeconds = fetchIntervalSeconds;
        this.keyPrefix = keyPrefix;
        defaults = new ConcurrentHashMap();
    }

    private FirebaseRemoteConfigValue updateDefaultsAndGet(String key, final Object defaultValue) {
        if (config == null) {
            return null;
        }

        if (!TextUtils.isEmpty(keyPrefix)) {
            key = keyPrefix + key;
        }

        // Push defaults to Firebase only when this key's default has changed
        if (defaultValue != null && !defaultValue.equals(defaults.put(key, defaultValue))) {
            // put returns the previous default. A first getBoolean("a", true) sees null and
            // pushes; a repeat with true pushes nothing; a later call with false pushes again. A
            // null default is never recorded.
            config.setDefaultsAsync(defaults);
        }

        return config.getValue(key);
    }

    public Promise fetchAndActivate() {
        if (config == null) {
            return Promise.value(false);
        }

        final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(5000)
                .setMinimumFetchIntervalInSeconds(fetchIntervalSeconds)
                .build();

        // The fetch starts only after the settings task completes, so the configured interval and
        // timeout apply to it.
        return TaskUtils.wrap(lifecycleOwner, config.setConfigSettingsAsync(settings))
                .then(lifecycleOwner, v -> TaskUtils.wrap(lifecycleOwner, config.fetchAndActivate()));
    }

    /**
     * Keys that start with the prefix, without this instance's own key prefix.
     */
    public Set<String> getKeysByPrefix(String prefix) {
        final Set<String> result = new HashSet<>();
        if (config == null) {
            return result;
        }

        // Firebase keys carry this instance's prefix, so it is added for the lookup and cut off
        // after. Every match starts with own + prefix, so the substring stays in range: own "p_"
        // with prefix "ad" finds "p_ad1" and returns "ad1".
        final String own = TextUtils.isEmpty(keyPrefix) ? "" : keyPrefix;
        for (String key : config.getKeysByPrefix(own + prefix)) {
            result.add(key.substring(own.length()));
        }

        return result;
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        final FirebaseRemoteConfigValue value = updateDefaultsAndGet(key, defaultValue);

        if (value == null) {
            return defaultValue;
        }

        // A static source means there is neither a fetched value nor a registered default, so the
        // caller's default wins over Firebase's static fallback.
        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            // An unparsable value makes asBoolean throw, which falls back to defaultValue.
            return value.asBoolean();
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public double getDouble(final String key, final double defaultValue) {
        final FirebaseRemoteConfigValue value = updateDefaultsAndGet(key, defaultValue);

        if (value == null) {
            return defaultValue;
        }

        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asDouble();
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same static-source and parse-failure rules as getBoolean.
     */
    public long getLong(final String key, final long defaultValue) {
        final FirebaseRemoteConfigValue value = updateDefaultsAndGet(key, defaultValue);

        if (value == null) {
            return defaultValue;
        }

        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asLong();
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    public String getString(final String key, final String defaultValue) {
        // A null defaultValue is not recorded, so an unset key returns null.
        final FirebaseRemoteConfigValue value = updateDefaultsAndGet(key, defaultValue);

        if (value == null) {
            return defaultValue;
        }

        if (value.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return defaultValue;
        }

        try {
            return value.asString();
        } catch (final Exception e) {
            return defaultValue;
        }
    }
}
