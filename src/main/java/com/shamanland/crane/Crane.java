package com.shamanland.crane;

import com.crashlytics.android.Crashlytics;

/**
 * The app's error report: every caught failure that matters goes to Crashlytics.
 */
public abstract class Crane {

    public static void report(Throwable throwable) {
        Crashlytics.logException(throwable);
    }
}
