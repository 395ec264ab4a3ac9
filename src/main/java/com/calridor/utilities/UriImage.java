/*
 * Holds an application context and an image Uri, both fixed in the constructor; keeping the
 * application context means no Activity stays referenced.
 */
package com.calridor.utilities;

import android.content.Context;
import android.net.Uri;

/**
 * The thumbnail of an image read through a Uri.
 */
public class UriImage {
    private final Context context;
    private final Uri uri;

    public UriImage(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }
}
