/*
 * Reports whether a newer app version exists by comparing the remote config's last_version with a
 * fixed version, and caches the answer after the first call.
 */
package com.shamanland.privatescreenshots.utils;

import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.VersionComparator;
import com.shamanland.remoteconfig.RemoteConfig;

public class UpdateChecker {

    private final LazyRef<RemoteConfig> remoteConfig;
    private Boolean available;

    public UpdateChecker(LazyRef<RemoteConfig> remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public boolean isAvailable() {
        Boolean result = available;
        if (result == null) {
            String lastVersion = remoteConfig.get().getString("last_version", null);
            // A missing last_version means no update, and the cached result, even false, hides
            // later config changes.
            result = lastVersion != null && VersionComparator.compareVersions(lastVersion, "1.15.9") > 0;
            available = result;
        }
        return result;
    }
}
