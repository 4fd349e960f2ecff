/*
 * Bridges a Task to a Promise: completion posts the result, or null when unsuccessful, and a
 * failure is also passed to Crane.report. Promise.wrap keeps only the first posted value, so a
 * failure arrives as a null value, not an error.
 */
package com.shamanland.common.utils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Task;
import com.shamanland.crane.Crane;

public abstract class TaskUtils {

    public static Promise wrap(LifecycleOwner lifecycleOwner, Task task) {
        final MutableLiveData liveData = new MutableLiveData();

        task.addOnCompleteListener(future -> {
            liveData.postValue(future.isSuccessful() ?
                    future.getResult() : null
            );
        });

        task.addOnFailureListener(exception -> {
            Crane.report(exception);
            liveData.postValue(null);
        });

        return Promise.wrap(lifecycleOwner, liveData);
    }
}
