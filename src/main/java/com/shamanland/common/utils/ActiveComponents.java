/*
 * Exposes an activity held through a static weak reference, so the field never keeps it alive;
 * getActivity returns null when none is reachable.
 */
package com.shamanland.common.utils;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class ActiveComponents {

    private static WeakReference<Activity> activityRef = new WeakReference<>(null);

    @Nullable
    public static Activity getActivity() {
        return activityRef.get();
    }
}
