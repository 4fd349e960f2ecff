/*
 * Replacement of Firebase Remote Config (see FirebaseRemoteConfig): fetch timeout and minimum
 * fetch interval, in seconds.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final long fetchTimeoutInSeconds;
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getFetchTimeoutInSeconds() {
        return fetchTimeoutInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds = 60L;
        private long minimumFetchIntervalInSeconds = 43200L;

        /**
         * Neither setter here checks its argument, whereas Firebase's builder throws
         * IllegalArgumentException for a negative duration.
         */
        public Builder setFetchTimeoutInSeconds(long value) {
            fetchTimeoutInSeconds = value;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long value) {
            minimumFetchIntervalInSeconds = value;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
