package com.shamanland.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's one analytics instance: hands events and user properties to Firebase Analytics.
 */
public class Analytics {

    private static Analytics instance;

    public static Analytics getInstance(Context context) {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics(FirebaseAnalytics.getInstance(context.getApplicationContext()));
                }
            }
        }

        return instance;
    }

    private final FirebaseAnalytics firebase;

    private Analytics(FirebaseAnalytics firebase) {
        this.firebase = firebase;
    }

    /**
     * Params travel in order as "p1", "p2", ...
     */
    public void logEvent(String name, String... params) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < params.length; i++) {
            bundle.putString("p" + (i + 1), params[i]);
        }

        firebase.logEvent(name, bundle);
    }

    public void setProperty(String name, String value) {
        firebase.setUserProperty(name, value);
    }

    /**
     * The numbered slots are user properties "p01" to "p25"; the slot holds the name with its value.
     */
    public void setProperty(AnalyticsProperty property, String name, String value) {
        firebase.setUserProperty(String.format("p%02d", property.id), name + ":" + value);
    }
}
