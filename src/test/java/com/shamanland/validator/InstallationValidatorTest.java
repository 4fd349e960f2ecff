/*
 * Sets the installer of the app's package, serves three installer lists under the prefixes ok_,
 * no_ and any_, and runs InstallationValidator once per prefix. Each run must reach the expected
 * verdict and record the installer as user property p10 through the mocked FirebaseAnalytics.
 */
package com.shamanland.validator;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shamanland.analytics.Analytics;
import com.shamanland.analytics.AnalyticsMock;
import com.shamanland.analytics.AnalyticsProperty;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.remoteconfig.RemoteConfig;
import com.shamanland.remoteconfig.RemoteConfigFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallationValidatorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a validator that reads keys under keyPrefix, with an executor that runs each task at
     * once on the calling thread. The first getValid call comes before idling, so any work it
     * posts on the main looper runs before the value is read.
     */
    private Boolean validate(String keyPrefix) {
        RemoteConfig config = new RemoteConfig(ForeverAliveLifecycleOwner.get(), FirebaseRemoteConfig.getInstance(), 0L, keyPrefix);
        InstallationValidator validator = new InstallationValidator(app, new LazyRef<>(() -> Runnable::run),
                new LazyRef<>(() -> config), new LazyRef<>(() -> Analytics.getInstance(app)), AnalyticsProperty.PROPERTY_10);
        validator.getValid();
        ShadowLooper.idleMainLooper();
        return validator.getValid().getValue();
    }

    @Test
    public void acceptsListedOrAnyInstallerAndRecordsIt() throws Exception {
        FirebaseAnalytics firebase = AnalyticsMock.install(app);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The test builds the expected list entry as the hex hashCode of a fixed string joined to
        // the installer name, so node stands for com.android.vending.
        String node = Integer.toHexString(("d5f7e83a213c6b45" + "com.android.vending").hashCode());
        // 12345678 matches nothing here; the ok_ list adds node to it, and the empty any_ list
        // must accept any installer.
        RemoteConfigFixture.serve("{\"ok_installers\": \"12345678," + node + "\", \"no_installers\": \"12345678\","
                + " \"any_installers\": \"\"}");
        RemoteConfigFixture.fetch();

        assertEquals(true, validate("ok_"));
        assertEquals(false, validate("no_"));
        assertEquals(true, validate("any_"));
        // One record per validate call, three in all, each with the same computed node.
        verify(firebase, times(3)).setUserProperty("p10", "installer:" + node);
    }
}
