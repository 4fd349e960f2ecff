/*
 * Runs NotesDbHelper calls on the given executor and hands results back as LiveData. getNotes
 * lazily creates one shared notes LiveData and starts a load. Each successful put or remove posts
 * refreshNotes to the UI handler, which reloads the map on the executor. Before getNotes is first
 * called, refreshNotes does nothing.
 */
package com.shamanland.privatescreenshots.notes;

import android.os.Handler;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class NotesManager {

    private final NotesDbHelper dbHelper;

    private final Executor executor;

    private final Handler uiHandler;

    private MutableLiveData notes;

    public NotesManager(NotesDbHelper dbHelper, Executor executor, Handler uiHandler) {
        this.dbHelper = dbHelper;
        this.executor = executor;
        this.uiHandler = uiHandler;
    }

    private void refreshNotes() {
        // The background task captures this local reference, so it posts into the LiveData present
        // when the refresh was scheduled.
        final MutableLiveData notes = this.notes;

        if (notes != null) {
            // The map is wrapped as unmodifiable so observers cannot change the shared result.
            executor.execute(() -> notes.postValue(Collections.unmodifiableMap(dbHelper.readNotes())));
        }
    }

    public LiveData<Map<String, String>> getNotes() {
        if (notes == null) {
            notes = new MutableLiveData();
            refreshNotes();
        }

        return notes;
    }

    public LiveData putNote(String name, String value) {
        final MutableLiveData<Boolean> success = new MutableLiveData<>();

        executor.execute(() -> {
            boolean result = dbHelper.putNote(name, value);
            success.postValue(result);

            if (result) {
                // refreshNotes reads the notes field, so it is posted to the UI thread rather than
                // run on this executor thread.
                uiHandler.post(this::refreshNotes);
            }
        });

        return success;
    }

    public LiveData removeNotes(List<String> names) {
        final MutableLiveData<Boolean> success = new MutableLiveData<>();

        executor.execute(() -> {
            boolean result = false;
            for (String name : names) {
                // The |= keeps every name going through delete. The result is true if at least one
                // row was removed, and false for an empty list.
                result |= dbHelper.removeNote(name);
            }

            success.postValue(result);

            if (result) {
                uiHandler.post(this::refreshNotes);
            }
        });

        return success;
    }
}
