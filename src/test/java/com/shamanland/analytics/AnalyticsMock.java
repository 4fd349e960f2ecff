package com.shamanland.analytics;

import static org.mockito.Mockito.mock;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;

/**
 * Puts a mock Firebase Analytics under the app's one Analytics instance, so a test can see what
 * the app logs.
 */
public final class AnalyticsMock {

    public static FirebaseAnalytics install(Context context) throws Exception {
        FirebaseAnalytics firebase = mock(FirebaseAnalytics.class);
        Field field = Analytics.class.getDeclaredField("firebase");
        field.setAccessible(true);
        field.set(Analytics.getInstance(context), firebase);
        return firebase;
    }
}
