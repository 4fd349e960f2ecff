/*
 * Checks DataFilter, which lists files from the app's screenshots folder and matches a search
 * query against file names and notes from NotesManager. Each result is published through LiveData
 * together with a diff against the previous one. It also checks that the notes of files reported
 * as removed are deleted from the database.
 */
package com.shamanland.privatescreenshots.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.shamanland.common.utils.LazyRef;
import com.shamanland.privatescreenshots.notes.NotesDbHelper;
import com.shamanland.privatescreenshots.notes.NotesManager;
import com.shamanland.privatescreenshots.settings.SettingsManager;
import com.shamanland.privatescreenshots.storage.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataFilterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates an empty file in the screenshots folder with the given last-modified time, which
     * decides its place in the list.
     */
    private File screenshot(String name, long modified) throws Exception {
        File dir = new File(app.getFilesDir(), "screenshots");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    /**
     * Runs the main looper so the posted result is delivered. The result is kept in last[0] for
     * the diff checks, and its files are returned.
     */
    private List<File> publish(DataFilter filter, FilteredData[] last) {
        ShadowLooper.idleMainLooper();
        last[0] = filter.getFiltered().getValue();
        return last[0].getFiles();
    }

    @Test
    public void findsFilesByNameOrNoteAndDropsNotesOfRemovedFiles() throws Exception {
        File cat = screenshot("Cat_1.png", 3000);
        File dog = screenshot("Dog_2.png", 2000);
        File other = screenshot("Other_3.png", 1000);

        NotesDbHelper db = new NotesDbHelper(app, "notes.db");
        db.putNote("Dog_2.png", "a CAT in the garden");
        Handler ui = new Handler(Looper.getMainLooper());
        // Passing Runnable::run as the executor runs the database work on the calling thread, so
        // only the main looper needs to be idled.
        NotesManager notes = new NotesManager(db, Runnable::run, ui);
        // The executor LazyRef also runs filtering work inline, so each result is ready as soon as
        // the looper is idled.
        DataFilter filter = new DataFilter(new LazyRef<>(() -> new Storage(app)), new LazyRef<>(() -> notes),
                new LazyRef<>(() -> SettingsManager.getInstance(app)), new LazyRef<>(() -> Runnable::run), ui);
        FilteredData[] last = new FilteredData[1];

        filter.init();
        // Files are ordered by last-modified time, newest first: 3000, 2000, 1000.
        assertEquals(Arrays.asList(cat, dog, other), publish(filter, last));
        // The first result has nothing to compare against, so it carries no diff.
        assertNull(last[0].getDiff());

        filter.setQuery("cAt");
        // Matching ignores case: "cAt" hits Cat_1.png by its name and Dog_2.png by its note "a CAT
        // in the garden".
        assertEquals(Arrays.asList(cat, dog), publish(filter, last));
        assertNotNull(last[0].getDiff());
        // The previous result, the unfiltered three files, is kept for computing the diff.
        assertEquals(3, last[0].getPrevious().getFiles().size());

        // Turning off the search_file_name preference leaves only note matches, so after the query
        // is set again Cat_1.png drops out.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("search_file_name", false).commit();
        filter.setQuery("cat");
        assertEquals(Collections.singletonList(dog), publish(filter, last));

        dog.delete();
        // Reporting the deleted file drops it from the result and also removes its note from the
        // database.
        filter.onFilesRemoved(Collections.singletonList(dog));
        assertEquals(Collections.emptyList(), publish(filter, last));
        assertNull(db.readNotes().get("Dog_2.png"));
    }
}
