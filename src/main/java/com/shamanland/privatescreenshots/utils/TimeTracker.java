/*
 * Reports milliseconds passed since a start value taken from elapsedRealtime(); for example, start
 * 1000 and now 4500 give 3500.
 */
package com.shamanland.privatescreenshots.utils;

import android.os.SystemClock;

public class TimeTracker {

    private final long startRealtimeMillis;

    public TimeTracker(long startRealtimeMillis) {
        this.startRealtimeMillis = startRealtimeMillis;
    }

    public long getPassedMillis() {
        return SystemClock.elapsedRealtime() - startRealtimeMillis;
    }
}
