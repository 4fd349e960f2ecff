/*
 * Stand-in for the old Fabric Crashlytics API, which no registry serves: the one member the app
 * calls, writing each reported exception to android.util.Log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logException", throwable);
    }
}
