/*
 * Keeps the latest screenshot file list from storage, the notes map from the notes manager and a
 * lowercased search query, and publishes a filtered view of them through LiveData. Any change to
 * these inputs calls refresh, which snapshots them together with the last published value, filters
 * and diffs on the executor, and posts the result back to the UI handler. postRefresh publishes
 * only if the inputs are still the current ones, so results from superseded refreshes are dropped.
 * init must run once first: it subscribes to storage events and to the notes LiveData through this
 * object's own lifecycle.
 */
package com.shamanland.privatescreenshots.adapter;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.DiffUtil;

import com.shamanland.common.utils.LazyRef;
import com.shamanland.crane.Crane;
import com.shamanland.privatescreenshots.notes.NotesManager;
import com.shamanland.privatescreenshots.settings.SettingsManager;
import com.shamanland.privatescreenshots.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Filters a list of screenshots and filling it with notes.
 */
public class DataFilter implements Storage.Listener, LifecycleOwner {
    /**
     * Makes init idempotent, so the storage listener and notes observer are registered once even
     * if init is called again or from several threads.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Lifecycle used only to observe the notes LiveData; init moves it to RESUMED, and nothing
     * here moves it further, so the observer stays active.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final MutableLiveData<FilteredData> filtered = new MutableLiveData<>();

    private final LazyRef<Storage> storage;
    private final LazyRef<NotesManager> notesManager;
    private final LazyRef<SettingsManager> settingsManager;
    private final LazyRef<Executor> executor;
    private final Handler uiHandler;

    /**
     * Inputs of the most recent refresh; postRefresh compares files and notes by reference, so
     * assigning a new object here makes any pending older result stale.
     */
    private List<File> files;
    private Map<String, String> notes;
    private String query;

    public DataFilter(
        LazyRef<Storage> storage,
        LazyRef<NotesManager> notesManager,
        LazyRef<SettingsManager> settingsManager,
        LazyRef<Executor> executor,
        Handler uiHandler
    ) {
        this.storage = storage;
        this.notesManager = notesManager;
        this.settingsManager = settingsManager;
        this.executor = executor;
        this.uiHandler = uiHandler;
    }

    /**
     * Plain substring test; the caller must pass both sides lowercased, which setQuery and
     * performRefresh ensure.
     */
    private static boolean isMatch(String value, String lowercaseQuery) {
        return value.contains(lowercaseQuery);
    }

    private void onNotesChanged(Map<String, String> notes) {
        this.notes = notes;
        refresh();
    }

    /**
     * Runs on the executor thread. Null files give an empty list, and a null or empty query keeps
     * every file. Otherwise a file is kept if its lowercased name contains the query, with the
     * name check only when searchFileName is set, or if its note does. Example: query "bill", file
     * "Bill.png" with no note is kept only when searchFileName is true.
     */
    private void performRefresh(
        FilteredData currentData,
        List<File> files,
        Map<String, String> notes,
        String query,
        boolean searchFileName
    ) {
        final List<File> filteredFiles;
        if (files == null) {
            filteredFiles = Collections.emptyList();
        } else if ((query == null) || query.isEmpty()) {
            filteredFiles = Collections.unmodifiableList(files);
        } else {
            List<File> matchingFiles = new ArrayList<>();
            // The unmodifiable wrapper is a view, so files added to matchingFiles below still
            // appear in it.
            filteredFiles = Collections.unmodifiableList(matchingFiles);
            for (File file : files) {
                String fileName = file.getName().toLowerCase();
                if (searchFileName && isMatch(fileName, query)) {
                    matchingFiles.add(file);
                } else if ((notes != null)) {
                    String noteText = notes.get(file.getName());
                    if ((noteText != null) && isMatch(noteText.toLowerCase(), query)) {
                        matchingFiles.add(file);
                    }
                }
            }
        }

        // There is no diff for the first publication; later ones diff the previously published
        // list against the new filtered one.
        DiffUtil.DiffResult diff =
            currentData == null ? null : DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    File file = currentData.getFiles().get(oldItemPosition);
                    File newFile = filteredFiles.get(newItemPosition);
                    // Same file but changed note text counts as changed content, so editing a note
                    // rebinds the row even when the list order is unchanged.
                    if (!file.equals(newFile)) {
                        return false;
                    }
                    String prevNote = currentData.getNotes() != null
                        ? currentData.getNotes().get(file.getName()) : null;
                    String newNote = notes != null ? notes.get(newFile.getName()) : null;
                    return Objects.equals(prevNote, newNote);
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    return currentData.getFiles().get(oldItemPosition).equals(
                        filteredFiles.get(newItemPosition));
                }

                @Override
                public int getNewListSize() {
                    return filteredFiles.size();
                }

                @Override
                public int getOldListSize() {
                    return currentData.getFiles().size();
                }
            });

        // LiveData.setValue must run on the main thread, hence the hop back through the handler.
        uiHandler.post(() -> postRefresh(currentData, files, notes, query, filteredFiles, diff));
    }

    private void postRefresh(
        FilteredData prev,
        List<File> files,
        Map<String, String> notes,
        String query,
        List<File> filteredFiles,
        DiffUtil.DiffResult diff
    ) {
        // Drops the result if any input changed after this refresh was started. Example: typing
        // "a" then "ab" quickly leaves the "a" result unpublished once the query is "ab".
        if ((this.files == files) && (this.notes == notes) && Objects.equals(this.query, query)) {
            filtered.setValue(new FilteredData(filteredFiles, notes, query, prev, diff));
        }
    }

    private void refresh() {
        // Captures the state at call time; later field changes do not affect this run.
        refresh(filtered.getValue(), files, notes, query);
    }

    private void refresh(
        FilteredData currentData,
        List<File> files,
        Map<String, String> notes,
        String query
    ) {
        // The setting is read on the calling thread before handing work to the executor.
        boolean searchFileName = settingsManager.get().isSearchFileNameEnabled();
        executor.get().execute(() -> {
            try {
                performRefresh(currentData, files, notes, query, searchFileName);
            } catch (Throwable error) {
                Crane.report(error);
            }
        });
    }

    public LiveData<FilteredData> getFiltered() {
        return filtered;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public String getQuery() {
        return query;
    }

    public void init() {
        if (initialized.compareAndSet(false, true)) {
            lifecycle.setCurrentState(Lifecycle.State.RESUMED);
            storage.get().addListener(this);
            // Each notes update replaces the map reference and triggers a refresh.
            notesManager.get().getNotes().observe(this, this::onNotesChanged);
            files = storage.get().getFiles();
            refresh();
        }
    }

    @Override
    public void onEndMoving(int fromIndex, int toIndex, String name) {
        // nothing to do
    }

    @Override
    public void onFileAdded(File file) {
        files = storage.get().getFiles();
        refresh();
    }

    @Override
    public void onFileRemoved(File file) {
        files = storage.get().getFiles();
        // Deleting a file also drops its note; if the notes LiveData then emits, onNotesChanged
        // refreshes again.
        notesManager.get().removeNotes(Collections.singletonList(file.getName()));
        refresh();
    }

    @Override
    public void onFilesRemoved(Collection<File> files) {
        // The parameter shadows the field, so the field needs an explicit this.
        this.files = storage.get().getFiles();

        List<String> names = new ArrayList<>(files.size());
        for (File file : files) {
            names.add(file.getName());
        }
        notesManager.get().removeNotes(names);

        refresh();
    }

    @Override
    public void onStartMoving() {
        // nothing to do
    }

    /**
     * Reloads the file list from storage on demand and republishes.
     */
    public void refreshFiles() {
        files = storage.get().getFiles();
        refresh();
    }

    public void setQuery(String query) {
        // Lowercased once here so isMatch can compare against lowercased names and notes; null or
        // empty shows all files.
        this.query = (query == null) ? null : query.toLowerCase();
        refresh();
    }
}
