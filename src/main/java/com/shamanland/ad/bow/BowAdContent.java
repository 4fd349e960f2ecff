/*
 * Holds one loaded ad: the package it promotes, the URL to open on click and its cached media
 * files. It flattens to and from a Parcel so it can be passed wherever a Parcelable is required.
 */
package com.shamanland.ad.bow;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class BowAdContent implements Parcelable {
    public static final Parcelable.Creator<BowAdContent> CREATOR = new Parcelable.Creator<BowAdContent>() {
        @Override
        public BowAdContent createFromParcel(Parcel source) {
            return new BowAdContent(source);
        }

        @Override
        public BowAdContent[] newArray(int size) {
            return new BowAdContent[size];
        }
    };

    private final String target;

    private final String clickUrl;

    private final List<BowAdFile> files;

    /**
     * Reads the fields in the same order writeToParcel writes them: target, clickUrl, then the
     * typed file list. If one side changes without the other, every field after the change is
     * misread.
     */
    protected BowAdContent(Parcel in) {
        target = in.readString();
        clickUrl = in.readString();
        // The list is wrapped read-only so callers of getFiles cannot change it.
        files = Collections.unmodifiableList(in.createTypedArrayList(BowAdFile.CREATOR));
    }

    public BowAdContent(String target, String clickUrl, List<BowAdFile> files) {
        this.target = target;
        this.clickUrl = clickUrl;
        // The caller's list is wrapped as a view, not copied, so later changes to that list still
        // show through getFiles.
        this.files = Collections.unmodifiableList(files);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public List<BowAdFile> getFiles() {
        return files;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(target);
        dest.writeString(clickUrl);
        dest.writeTypedList(files);
    }
}
