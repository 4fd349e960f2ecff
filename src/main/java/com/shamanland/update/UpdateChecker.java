/*
 * Compares the app's current version with version strings read from remote config, reporting an
 * optional update when below "latest_version" and a mandatory one when below "required_version".
 */
package com.shamanland.update;

import com.shamanland.common.utils.LazyRef;
import com.shamanland.common.utils.VersionComparator;
import com.shamanland.remoteconfig.RemoteConfig;

public class UpdateChecker {
    private final String currentVersion;
    private final LazyRef<RemoteConfig> remoteConfig;

    public UpdateChecker(String currentVersion, LazyRef<RemoteConfig> remoteConfig) {
        this.currentVersion = currentVersion;
        this.remoteConfig = remoteConfig;
    }

    /**
     * A missing or empty config value yields false, so no update is signalled; otherwise true only
     * when compareVersions ranks the current version first.
     */
    private boolean isLowerThan(String versionParam) {
        String version = remoteConfig.get().getString(versionParam, null);
        return version != null && !version.isEmpty() && VersionComparator.compareVersions(currentVersion, version) < 0;
    }

    public boolean canUpdate() {
        return isLowerThan("latest_version");
    }

    public boolean haveToUpdate() {
        return isLowerThan("required_version");
    }
}
