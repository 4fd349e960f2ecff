/*
 * Describes one cached media file of an ad by a type string and an absolute path. Both strings are
 * flattened to a Parcel so the file can be nested in BowAdContent's typed list.
 */
package com.shamanland.ad.bow;

import android.os.Parcel;
import android.os.Parcelable;

public class BowAdFile implements Parcelable {
    public static final Parcelable.Creator<BowAdFile> CREATOR = new Parcelable.Creator<BowAdFile>() {
        @Override
        public BowAdFile createFromParcel(Parcel source) {
            return new BowAdFile(source);
        }

        @Override
        public BowAdFile[] newArray(int size) {
            return new BowAdFile[size];
        }
    };

    private final String type;

    private final String path;

    /**
     * Reads type then path, mirroring writeToParcel; the two orders must stay in step.
     */
    protected BowAdFile(Parcel in) {
        type = in.readString();
        path = in.readString();
    }

    public BowAdFile(String type, String path) {
        this.type = type;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(path);
    }
}
