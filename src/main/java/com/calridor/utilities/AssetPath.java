/*
 * Holds an immutable directory string and an optional file name, and builds paths from them. The
 * constructors join directory arrays, or a base path plus subfolders, into one directory. getPath
 * appends the name, and Parcelable carries both strings across intents.
 */
package com.calridor.utilities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file's place as a directory and a name. The directory may be an absolute folder, a folder in
 * the app's assets or a remote address; its parts are joined with '/'.
 */
public class AssetPath implements Parcelable {
    /**
     * Reads directory and then name, the order writeToParcel writes them in; either may come back
     * null.
     */
    public static final Creator<AssetPath> CREATOR = new Creator<AssetPath>() {
        @Override
        public AssetPath createFromParcel(Parcel in) {
            return new AssetPath(in.readString(), in.readString());
        }

        @Override
        public AssetPath[] newArray(int size) {
            return new AssetPath[size];
        }
    };

    private final String directory;
    private final String name;

    public AssetPath(String directory, String name) {
        this.directory = directory;
        this.name = name;
    }

    public AssetPath(String[] directories, String name) {
        this(join(directories), name);
    }

    public AssetPath(AssetPath base, String name) {
        this(base.getPath(), name);
    }

    /**
     * base/subdir1/subdir2/name; name may be null for a folder.
     */
    public AssetPath(AssetPath base, String[] subdirs, String name) {
        this(join(base.getPath(), join(subdirs)), name);
    }

    public String getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        // With a null name the path is the bare directory, so a folder AssetPath can serve as the
        // base of another.
        return name == null ? directory : join(directory, name);
    }

    /**
     * Adds '/' only when the text so far is non-empty and does not already end in '/'. {"fonts/",
     * "a"} and {"fonts", "a"} both give "fonts/a", and {"", "a"} gives "a".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(directory);
        dest.writeString(name);
    }
}
