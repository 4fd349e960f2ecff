/*
 * Checks the notes kept per file name. NotesManager runs database work through an executor and
 * answers with LiveData delivered on the main thread. NotesDbHelper stores, reads and deletes the
 * rows itself and rejects some names.
 */
package com.shamanland.privatescreenshots.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotesManagerTest {

    /**
     * Runs the main looper so values posted there are delivered, then reads the current value.
     */
    private static Object value(LiveData<?> data) {
        ShadowLooper.idleMainLooper();
        return data.getValue();
    }

    @Test
    public void putsReadsAndRemovesNotes() {
        // The executor Runnable::run runs each database call at once on the test thread.
        NotesManager notes = new NotesManager(new NotesDbHelper(RuntimeEnvironment.getApplication(), "notes.db"),
                Runnable::run, new Handler(Looper.getMainLooper()));
        LiveData<Map<String, String>> all = notes.getNotes();

        assertEquals(true, value(notes.putNote("a.png", "cat")));
        assertEquals(true, value(notes.putNote("b.png", "dog")));
        // A second note for a.png replaces the first, so the map holds two entries with a.png
        // mapped to "lion".
        assertEquals(true, value(notes.putNote("a.png", "lion")));
        assertEquals("lion", ((Map<?, ?>) value(all)).get("a.png"));
        assertEquals(2, ((Map<?, ?>) value(all)).size());

        // Removal gives true here even though x.png had no note. Removing a.png again finds
        // nothing and gives false.
        assertEquals(true, value(notes.removeNotes(Arrays.asList("a.png", "x.png"))));
        assertEquals(Collections.singletonMap("b.png", "dog"), value(all));
        assertEquals(false, value(notes.removeNotes(Collections.singletonList("a.png"))));
    }

    @Test
    public void refusesBadNamesAndHidesEmptyValues() {
        NotesDbHelper db = new NotesDbHelper(RuntimeEnvironment.getApplication(), "notes.db");

        // An empty name and a name with a leading space are both refused.
        assertFalse(db.putNote("", "x"));
        assertFalse(db.putNote(" a.png", "x"));
        // An empty note is stored, yet readNotes leaves it out, and its row can still be removed.
        assertTrue(db.putNote("c.png", ""));
        assertFalse(db.readNotes().containsKey("c.png"));
        assertTrue(db.removeNote("c.png"));
    }
}
