/*
 * Drives one InterstitialHolder through a whole ad cycle under Robolectric. The holder hands out
 * one wrapper per unit id. The wrapper's loadAd returns LiveData that fills only after the main
 * looper runs. Showing the ad reports the close, clears the value and records the shown time in a
 * SharedTimeHolder kept under the "shown" key. The test then checks that showing on a finished
 * activity still uses up the ad, and that an empty unit id gives a failed load whose LiveData is
 * replaced on the next call.
 */
package com.shamanland.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;

import com.google.android.gms.ads.AdRequest;
import com.shamanland.common.utils.LazyRef;
import com.shamanland.privatescreenshots.backup.BackupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHolderTest {

    @Test
    public void loadsAfterInitShowsAndClearsTheAd() {
        Application app = RuntimeEnvironment.getApplication();
        InterstitialHolder holder = new InterstitialHolder(app, new LazyRef<>(() -> new AdsInitializer(app)),
                new SharedTimeHolder(new LazyRef<>(() -> app.getSharedPreferences("ads", 0)), "shown"));
        AdRequest request = new AdRequest.Builder().build();
        Activity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();

        InterstitialWrapper wrapper = holder.getAd("unit-a", request);
        // Asking twice for the same unit id must return the very same wrapper, so every later step
        // acts on one shared load state.
        assertSame(wrapper, holder.getAd("unit-a", request));
        LiveData<InterstitialWrapper.Ad> ad = wrapper.loadAd();
        // The load result is posted to the main looper, so the value stays null until the looper
        // is idled below.
        assertNull(ad.getValue());
        ShadowLooper.idleMainLooper();
        assertNotNull(ad.getValue());
        // 3600000 ms is one hour; with nothing shown yet, the interval counts as passed.
        assertTrue(wrapper.isLoaded() && wrapper.isIntervalPassed(3600000L));

        ad.getValue().show(activity);
        // Idling lets the close callback run before the closed flag and the cleared value are
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, wrapper.getAdClosed().getValue());
        assertNull(ad.getValue());
        // Both are false after a show: the ad is used up, and the shown time was just stored, so
        // one hour has not yet passed.
        assertFalse(wrapper.isLoaded() || wrapper.isIntervalPassed(3600000L));

        LiveData<InterstitialWrapper.Ad> next = wrapper.loadAd();
        ShadowLooper.idleMainLooper();
        // The activity is finished before show, and the wrapper must still count that ad as used.
        activity.finish();
        next.getValue().show(activity);
        assertFalse(wrapper.isLoaded());
        // After a show, loadAd starts a new LiveData rather than handing back the consumed one.
        assertNotSame(next, wrapper.loadAd());

        // An empty unit id makes the load fail: the value stays null, and the next loadAd returns
        // a new LiveData, so a failed load can be tried again.
        InterstitialWrapper empty = holder.getAd("", request);
        LiveData<InterstitialWrapper.Ad> failed = empty.loadAd();
        ShadowLooper.idleMainLooper();
        assertNull(failed.getValue());
        assertNotSame(failed, empty.loadAd());
    }
}
