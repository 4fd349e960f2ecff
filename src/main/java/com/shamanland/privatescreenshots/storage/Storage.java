/*
 * Points at files/screenshots in the app's private storage and lists its regular files. It also
 * holds a list of Listeners for move, add and remove events.
 */
package com.shamanland.privatescreenshots.storage;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's private screenshots folder.
 */
public class Storage {

    public interface Listener {
        void onStartMoving();

        void onEndMoving(int fromIndex, int toIndex, String name);

        void onFileAdded(File file);

        void onFileRemoved(File file);

        void onFilesRemoved(Collection<File> files);
    }

    private final File dir;

    /**
     * Copy-on-write: each add copies the array, and any iteration sees the list as it was when
     * that iteration began.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public Storage(Context context) {
        this.dir = new File(context.getFilesDir(), "screenshots");
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * The screenshot files, newest first.
     */
    public List<File> getFiles() {
        // Folders are skipped. listFiles returns null when the folder does not exist or cannot be
        // read, and that gives an empty list.
        File[] files = dir.listFiles(File::isFile);
        if (files == null) {
            return Collections.emptyList();
        }

        List<File> result = new ArrayList<>(Arrays.asList(files));
        // Larger lastModified values come first. Files with equal times keep the listFiles order,
        // because Collections.sort is stable.
        Collections.sort(result, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return result;
    }
}
