/*
 * Serves two sets of version keys, one plain and one prefixed with old_, and checks both
 * UpdateChecker classes against each set. The plain set offers 1.16.0 and has no required version.
 * The old_ set has 1.15.9 as its latest version and 1.10 as its required version.
 */
package com.shamanland.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.shamanland.common.utils.ForeverAliveLifecycleOwner;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.remoteconfig.RemoteConfig;
import com.shamanland.remoteconfig.RemoteConfigFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void comparesTheRemoteVersionsWithTheCurrentOne() throws Exception {
        RemoteConfigFixture.serve("{\"latest_version\": \"1.16.0\", \"last_version\": \"1.16.0\","
                + " \"old_latest_version\": \"1.15.9\", \"old_required_version\": \"1.10\", \"old_last_version\": \"1.15.9\"}");
        RemoteConfigFixture.fetch();
        LazyRef<RemoteConfig> app = new LazyRef<>(() -> RemoteConfig.getInstance(RuntimeEnvironment.getApplication()));
        LazyRef<RemoteConfig> old = new LazyRef<>(() ->
                new RemoteConfig(ForeverAliveLifecycleOwner.get(), FirebaseRemoteConfig.getInstance(), 0L, "old_"));

        UpdateChecker checker = new UpdateChecker("1.15.9", app);
        // 1.16.0 is newer than 1.15.9, so an update is offered; the plain keys hold no
        // required_version, so none is forced.
        assertTrue(checker.canUpdate());
        assertFalse(checker.haveToUpdate());
        // Required 1.10 beats 1.8.12 only when parts are compared as numbers (10 > 8); comparing
        // the strings would put 1.8.12 after 1.10.
        assertTrue(new UpdateChecker("1.8.12", old).haveToUpdate());
        // The old_ latest version equals the current 1.15.9, so nothing is offered.
        assertFalse(new UpdateChecker("1.15.9", old).canUpdate());

        // The app's checker takes only the config; it reports an update under the plain keys and
        // none under the old_ keys.
        assertTrue(new com.shamanland.privatescreenshots.utils.UpdateChecker(app).isAvailable());
        assertFalse(new com.shamanland.privatescreenshots.utils.UpdateChecker(old).isAvailable());
    }
}
