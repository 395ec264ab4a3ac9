/*
 * register installs the provider for the "media" authority, so resolver calls on MediaStore image
 * URIs reach it. The static insert saves the bitmap file, then inserts through the resolver, which
 * lands in the provider's insert; that stores the row and notifies observers of the collection
 * URI. query serves collection queries with the caller's selection and sort order, and also
 * single-row lookups by id. openFile goes through query to open a row's _data file, so the app
 * reads and writes real image bytes.
 */
package com.calridor.collage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: the device's image store, a provider for MediaStore's authority over an in-memory
 * table; insert writes a solid PNG into a folder (bucket) and adds it.
 */
public class MediaImages extends ContentProvider {
    private SQLiteDatabase db;
    /**
     * Shared by both insert paths and never reset, so file names stay unique and each new image
     * gets a later DATE_ADDED than every image before it.
     */
    private static int date;

    public static void register() {
        Robolectric.setupContentProvider(MediaImages.class, "media");
    }

    public static Uri insert(Context context, String bucket, int color, int width, int height) throws IOException {
        File file = new File(context.getCacheDir(), bucket + "_" + (++date) + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getAbsolutePath());
        values.put(Media.BUCKET_ID, bucket);
        values.put(Media.BUCKET_DISPLAY_NAME, bucket);
        // Using the counter as DATE_ADDED makes insertion order the age order.
        values.put(Media.DATE_ADDED, date);
        return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null factory gives the default cursor factory, and the database lives in memory only.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, orientation INTEGER DEFAULT 0, date_added INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, _data TEXT, _display_name TEXT, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A URI ending in a number names one row, and its id replaces any selection the caller
        // gave.
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=" + ContentUris.parseId(uri);
        }
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    /**
     * A saved image (no file given) gets a file of its own.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(Media.DATA)) {
            // The path lies in the cache directory and is named after the shared counter, so
            // openFile has a file to open for this row.
            values.put(Media.DATA, new File(getContext().getCacheDir(), "saved_" + (++date)).getAbsolutePath());
        }
        Uri inserted = ContentUris.withAppendedId(uri, db.insert("images", null, values));
        // Observers of the collection URI hear of every insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[] {Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            // Opens the row's file in the caller's mode, so a writer fills the file that insert
            // assigned.
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
