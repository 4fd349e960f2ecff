/*
 * Decides which app features are available: each constant pairs a Filter tree with a purchased
 * flag, and isAvailable grants the feature when that flag is set or the filter passes. Filters are
 * small predicates over the Context that read the initial app version or install time from
 * SettingsManager, or a boolean from a private SharedPreferences file. OneOf and Not combine them.
 * putToPrefs writes to the same preferences file that PrefsValueIs reads, so CHOOSE_VIEWER's key
 * links its writes to its own filter.
 */
package com.shamanland.privatescreenshots.settings;

import android.content.Context;

public enum Feature {
    DELETE_ALL(Filter.debug()),

    /**
     * Ad free functionality
     */
    AD_FREE(Filter.oneOf(Filter.initialVersionLessThen(30), Filter.lifeTimeLessThen(172800000)), true),

    /**
     * Passes only when the initial version mod 100 is 37 or more; for example, 137 gives 37, which
     * is not below 37, so the feature is available.
     */
    FAST_SHOT_ENABLED_BY_DEFAULT(Filter.not(Filter.initialVersionLessThen(37))),

    /**
     * Passes for early installs, or when the boolean stored under this key is true, with false
     * used if it is absent; putToPrefs writes to this same key.
     */
    CHOOSE_VIEWER(Filter.oneOf(Filter.initialVersionLessThen(30), Filter.prefsValueIs("b605fa3e", true, false)), "b605fa3e");

    private final Filter filter;

    private final String key;

    /**
     * Not final because each enum constant is a single instance, so this flag is shared by every
     * caller in the process and changed through setPurchased.
     */
    private boolean purchased;

    Feature(Filter filter) {
        this.filter = filter;
        this.key = null;
    }

    Feature(Filter filter, boolean purchased) {
        this.filter = filter;
        this.key = null;
        this.purchased = purchased;
    }

    Feature(Filter filter, String key) {
        this.filter = filter;
        this.key = key;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public boolean isAvailable(Context context) {
        return purchased || filter.isAvailable(context);
    }

    /**
     * Returns whether the flag actually changed, so callers can skip follow-up work when the value
     * was already set.
     */
    public boolean setPurchased(boolean purchased) {
        if (this.purchased != purchased) {
            this.purchased = purchased;
            return true;
        }

        return false;
    }

    public void putToPrefs(Context context, boolean value) {
        context.getSharedPreferences("e2ccd5c4", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();
    }

    static abstract class Filter {
        abstract boolean isAvailable(Context context);

        static Filter debug() {
            return new Debug();
        }

        static Filter initialVersionLessThen(int value) {
            return new InitialVersionLessThen(value);
        }

        static Filter lifeTimeLessThen(long value) {
            return new LifeTimeLessThen(value);
        }

        static Filter prefsValueIs(String key, boolean value, boolean defaultValue) {
            return new PrefsValueIs(key, value, defaultValue);
        }

        static Filter oneOf(Filter... filters) {
            return new OneOf(filters);
        }

        static Filter not(Filter filter) {
            return new Not(filter);
        }
    }

    static class Debug extends Filter {
        @Override
        boolean isAvailable(Context context) {
            return false;
        }
    }

    static class InitialVersionLessThen extends Filter {
        private int value;

        InitialVersionLessThen(int value) {
            this.value = value;
        }

        @Override
        boolean isAvailable(Context context) {
            // Only the last two decimal digits count: an initial version of 129 gives 29, which is
            // below 30, so the check passes.
            return SettingsManager.getInstance(context).getInitialAppVersion() % 100 < value;
        }
    }

    static class LifeTimeLessThen extends Filter {
        private long value;

        LifeTimeLessThen(long value) {
            this.value = value;
        }

        @Override
        boolean isAvailable(Context context) {
            long installed = SettingsManager.getInstance(context).getAppInstalled();
            // Elapsed milliseconds since the stored install time; an install time in the future
            // gives a negative difference, which also passes.
            return System.currentTimeMillis() - installed < value;
        }
    }

    static class PrefsValueIs extends Filter {
        private String key;
        private boolean defaultValue;
        private boolean value;

        public PrefsValueIs(String key, boolean value, boolean defaultValue) {
            this.key = key;
            this.value = value;
            this.defaultValue = defaultValue;
        }

        @Override
        boolean isAvailable(Context context) {
            // A missing key yields defaultValue, which is then compared with the expected value
            // like any stored one.
            return context.getSharedPreferences("e2ccd5c4", Context.MODE_PRIVATE).getBoolean(key, defaultValue) == value;
        }
    }

    static class OneOf extends Filter {
        private Filter[] filters;

        OneOf(Filter... filter) {
            super();
            this.filters = filter;
        }

        @Override
        boolean isAvailable(Context context) {
            // Stops at the first filter that passes; an empty array returns false.
            for (Filter filter : this.filters) {
                if (filter.isAvailable(context)) {
                    return true;
                }
            }

            return false;
        }
    }

    static class Not extends Filter {
        private final Filter base;

        public Not(Filter base) {
            this.base = base;
        }

        @Override
        boolean isAvailable(Context context) {
            return !base.isAvailable(context);
        }
    }
}
