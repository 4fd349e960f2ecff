/*
 * Immutable snapshot published by the filter: the filtered files, the notes map in force when it
 * was built, the query, the previous snapshot and the DiffUtil result from that previous list to
 * this one. The diff is null when there was no previous snapshot. Each snapshot keeps its
 * predecessor, so the whole published chain stays reachable.
 */
package com.shamanland.privatescreenshots.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class FilteredData {
    private final List<File> files;
    private final Map<String, String> notes;
    private final String query;
    private final FilteredData previous;
    private final DiffUtil.DiffResult diff;

    public FilteredData(
        List<File> files,
        Map<String, String> notes,
        String query,
        FilteredData previous,
        DiffUtil.DiffResult diff
    ) {
        this.files = files;
        this.notes = notes;
        this.query = query;
        this.previous = previous;
        this.diff = diff;
    }

    public DiffUtil.DiffResult getDiff() {
        return diff;
    }

    public List<File> getFiles() {
        return files;
    }

    public Map<String, String> getNotes() {
        return notes;
    }

    public FilteredData getPrevious() {
        return previous;
    }

    public String getQuery() {
        return query;
    }
}
