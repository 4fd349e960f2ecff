/*
 * A lifecycle owner whose state is set by hand through setCurrentState, letting code that needs a
 * LifecycleOwner, such as LiveData observers, be started and stopped outside a fragment or
 * activity.
 */
package com.shamanland.common.utils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class LocalLifecycleOwner implements LifecycleOwner {

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public LocalLifecycleOwner() {
        // do nothing
    }

    public LocalLifecycleOwner(Lifecycle.State state) {
        this();
        setCurrentState(state);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void setCurrentState(Lifecycle.State state) {
        lifecycle.setCurrentState(state);
    }
}
