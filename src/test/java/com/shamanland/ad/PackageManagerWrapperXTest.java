/*
 * Checks that, after PackageManagerWrapperX.inject, a getApplicationInfo call made through the
 * Play services package manager wrapper hands the app's metadata Bundle to the client.
 */
package com.shamanland.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.wrappers.Wrappers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageManagerWrapperXTest {

    @Test
    public void handsTheAppsOwnMetaDataToTheClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.google.android.gms.ads.APPLICATION_ID", "app-id");
        // Robolectric's mutable package info lets the test put the ads application id straight
        // into the app's own metadata.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // A one-element array lets the anonymous client pass the Bundle back out to the test.
        Bundle[] received = new Bundle[1];

        PackageManagerWrapperX.inject(app, new PackageManagerWrapperX.Client() {
            @Override
            public void onGetApplicationInfo(Bundle metaData) {
                received[0] = metaData;
            }
        });
        // Only this call, made after inject, can reach the client; the assertion below fails if
        // the client was not called.
        Wrappers.packageManager(app).getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);

        assertEquals("app-id", received[0].getString("com.google.android.gms.ads.APPLICATION_ID"));
    }
}
