/*
 * Immutable pair of a written file and its Uri, set once in the constructor without checks, so
 * either one is null if the caller passes null.
 */
package com.calridor.utilities;

import android.net.Uri;

import java.io.File;

/**
 * A written image: its file and the Uri it is known by in the media store (its file Uri when it
 * was not added there).
 */
public class SaveResult {
    private final File file;
    private final Uri mediaUri;

    public SaveResult(File file, Uri mediaUri) {
        this.file = file;
        this.mediaUri = mediaUri;
    }

    public File getFile() {
        return file;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }
}
