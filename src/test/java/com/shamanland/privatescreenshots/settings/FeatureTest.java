/*
 * Checks, in one ordered scenario, when each Feature reports itself available. The helper rewrites
 * the stored first app version and the package's install time, and each assertion reads
 * isAvailable against the same Application. So every step depends on the preferences and purchased
 * flags that the earlier steps left behind.
 */
package com.shamanland.privatescreenshots.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores initialVersion under initial_app_version with a synchronous commit, then moves the
     * install time hoursAgo hours back; 100 hours gives 360,000,000 ms before now.
     */
    private void installed(int initialVersion, long hoursAgo) {
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("initial_app_version", initialVersion).commit();
        // The shadow hands out the PackageInfo it keeps, so changing firstInstallTime changes what
        // the package manager reports afterwards.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - hoursAgo * 3600000L;
    }

    @Test
    public void featuresFollowTheInstallPrefsAndPurchase() {
        // AD_FREE starts purchased in the app; its filter is what is checked here.
        Feature.AD_FREE.setPurchased(false);

        installed(1029, 100);
        assertTrue(Feature.AD_FREE.isAvailable(app));
        assertTrue(Feature.CHOOSE_VIEWER.isAvailable(app));
        assertFalse(Feature.FAST_SHOT_ENABLED_BY_DEFAULT.isAvailable(app));

        // Version 1159 installed 47 hours ago keeps AD_FREE but loses it at 49 hours, so the
        // expected limit lies between the two.
        installed(1159, 47);
        assertTrue(Feature.AD_FREE.isAvailable(app));
        assertTrue(Feature.FAST_SHOT_ENABLED_BY_DEFAULT.isAvailable(app));

        installed(1159, 49);
        assertFalse(Feature.AD_FREE.isAvailable(app));

        // The install state is still version 1159 from the call above; only the stored true from
        // putToPrefs turns CHOOSE_VIEWER on.
        assertFalse(Feature.CHOOSE_VIEWER.isAvailable(app));
        Feature.CHOOSE_VIEWER.putToPrefs(app, true);
        assertTrue(Feature.CHOOSE_VIEWER.isAvailable(app));

        assertFalse(Feature.DELETE_ALL.isAvailable(app));
        // setPurchased(true) is expected to return true, and the purchase alone makes DELETE_ALL
        // available.
        assertTrue(Feature.DELETE_ALL.setPurchased(true));
        assertTrue(Feature.DELETE_ALL.isAvailable(app));
    }
}
