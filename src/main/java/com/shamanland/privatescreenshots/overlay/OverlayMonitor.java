/*
 * Keeps the current overlay view in LiveData, treating a non-null view as an active overlay. stop
 * hands the stored context to OverlayService.stop.
 */
package com.shamanland.privatescreenshots.overlay;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class OverlayMonitor {

    private final Context context;

    private final MutableLiveData view;

    public OverlayMonitor(Context context) {
        this.context = context;

        view = new MutableLiveData();
        // setValue must run on the main thread, so the constructor and setView both need that
        // thread.
        view.setValue(null);
    }

    public LiveData getView() {
        return view;
    }

    public boolean isActive() {
        return view.getValue() != null;
    }

    public void setView(View value) {
        view.setValue(value);
    }

    public void stop() {
        OverlayService.stop(context);
    }
}
