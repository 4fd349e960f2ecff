/*
 * Stores named text notes in one SQLite table whose names are unique, trimmed and non-empty.
 * putNote inserts or replaces a row, readNotes loads every row into a map, and removeNote deletes
 * a row by name. Each of these catches any Throwable and reports it through Crane.report. It then
 * returns false or an empty map instead of throwing.
 */
package com.shamanland.privatescreenshots.notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.shamanland.crane.Crane;

import java.util.HashMap;
import java.util.Map;

public class NotesDbHelper extends SQLiteOpenHelper {

    public NotesDbHelper(Context context, String name) {
        // The schema version is fixed at 1, so onUpgrade is only reached if this number is raised.
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The CHECK rejects empty names and names with leading or trailing whitespace, so putNote
        // fails and returns false for them.
        db.execSQL(""
                + "CREATE TABLE IF NOT EXISTS notes (    "
                + "name TEXT NOT NULL UNIQUE,    "
                + "value TEXT,    "
                + "CHECK (name = TRIM(name) AND LENGTH(name) > 0)"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // no upgrades expected
    }

    public boolean putNote(String name, String value) {
        boolean result = false;

        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);

            // CONFLICT_REPLACE deletes any row with the same name before inserting, so this acts
            // as an upsert, and the row id changes on every write.
            long id = getWritableDatabase().insertWithOnConflict("notes",
                    null, values, SQLiteDatabase.CONFLICT_REPLACE);

            // A failed insert yields -1, so only a positive row id counts as success.
            result = (id > 0);
        } catch (final Throwable e) {
            // catch all Throwable exceptions to prevent crashes

            Crane.report(e);
        }

        return result;
    }

    public Map<String, String> readNotes() {
        Map<String, String> result = new HashMap<>();

        try (Cursor cursor = getReadableDatabase().query("notes",
                null, null, null, null, null, null)) {
            if (cursor != null) {
                int nameColumn = cursor.getColumnIndex("name");
                int valueColumn = cursor.getColumnIndex("value");
                if (nameColumn >= 0 && valueColumn >= 0 && cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(nameColumn);
                        String value = cursor.getString(valueColumn);

                        // Rows with a null or empty value are skipped, so a note stored with ""
                        // stays in the table but never appears in the map.
                        if (name != null && value != null && value.length() > 0) {
                            result.put(name, value);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (final Throwable e) {
            // catch all Throwable exceptions to prevent crashes

            Crane.report(e);
        }

        return result;
    }

    public boolean removeNote(String name) {
        boolean result = false;

        try {
            long deleted = getWritableDatabase().delete("notes",
                    "name = ?", new String[] { name });

            // Zero deleted rows, for example an unknown name, gives false.
            result = (deleted > 0);
        } catch (final Throwable e) {
            Crane.report(e);
        }

        return result;
    }
}
