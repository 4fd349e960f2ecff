/*
 * Provides a single process-wide LifecycleOwner that is marked RESUMED at construction and never
 * moves, so LiveData observers bound to it stay active for as long as the process lives.
 */
package com.shamanland.common.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class ForeverAliveLifecycleOwner implements LifecycleOwner {

    private static final ForeverAliveLifecycleOwner instance = new ForeverAliveLifecycleOwner();

    public static LifecycleOwner get() {
        return instance;
    }

    private final LifecycleRegistry lifecycle;

    private ForeverAliveLifecycleOwner() {
        lifecycle = new LifecycleRegistry(this);
        lifecycle.markState(Lifecycle.State.RESUMED);
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
