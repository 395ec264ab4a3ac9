/*
 * Serves the file at the source directory and name as a bitmap, as text and as a typeface.
 * generate, readText and createTypeface first resolve the File through getFile and return null for
 * a missing or non-regular file rather than failing. Decoding goes through BitmapUtils, reading
 * through StorageUtils and the typeface through Typeface.createFromFile. The source is parcelled
 * with its class name, so an AssetPath subclass is restored with its own class loader.
 */
package app.font.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;

import com.calridor.utilities.AssetPath;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.Logger;
import com.calridor.utilities.StorageUtils;

import java.io.File;
import java.io.IOException;

public class FileAsset
        implements ImageAsset, TextAsset, TypefaceProvider {
    public static final Creator<FileAsset> CREATOR = new Creator<FileAsset>() {
        @Override
        public FileAsset createFromParcel(Parcel in) {
            return new FileAsset(in);
        }

        @Override
        public FileAsset[] newArray(int size) {
            return new FileAsset[size];
        }
    };

    private AssetPath source;

    public FileAsset(AssetPath source) {
        this.source = source;
    }

    protected static boolean isFileReady(File file) {
        // A directory at the path does not count as ready.
        return file.exists() && file.isFile();
    }

    public void deleteFile() {
        File file = getFile();
        // File.delete also returns false when the file is absent, so that case is logged too.
        if (!file.delete())
            Logger.error(file + " delete failed.");
    }

    public boolean exists() {
        return isFileReady(getFile());
    }

    public File getFile() {
        // Every call creates the parent directories as a side effect, including calls made through
        // exists and the readers.
        File file = new File(source.getDirectory(), source.getName());
        StorageUtils.makeDirs(file.getParent());
        return file;
    }

    @Override
    public Bitmap generate(
            Context context,
            Bitmap dest,
            int maxWidth,
            int maxHeight,
            TransformOptions options
    ) throws IOException {
        return generate(context, dest, maxWidth, maxHeight, null, options);
    }

    @Override
    public Bitmap generate(
            Context context,
            Bitmap dest,
            int maxWidth, int maxHeight,
            Rect cacheRect,
            TransformOptions options
    ) throws IOException
    {
        File file = getFile();
        if ( !isFileReady(file) )
            return null;

        try
        {
            return BitmapUtils.loadBitmap(
                    context, Uri.fromFile(file),
                    maxWidth, maxHeight,
                    cacheRect, options
            );
        }
        catch (IOException e)
        {
            // Logged with the path and then rethrown, so the caller still receives the
            // IOException.
            Logger.error("Load " + file + " " + e.toString());
            throw e;
        }
    }

    @Override
    public int[] getDimensions(Context context) {
        try {
            Uri uri = Uri.fromFile(getFile());
            return BitmapUtils.getDimensions(context, uri);
        } catch ( IOException e ) {
            e.printStackTrace();
            // {0, 0} stands for an unknown size when reading the dimensions fails.
            return new int[2];
        }
    }

    @Override
    public String readText(Context context)
            throws IOException
    {
        File file = getFile();
        if ( !isFileReady(file) )
            return null;

        return StorageUtils.readFile(file);
    }

    @Override
    public Typeface createTypeface() {
        File file = getFile();
        if ( !isFileReady(file) )
            return null;

        return Typeface.createFromFile(file);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The class name lets the Parcel constructor find the concrete AssetPath class's loader;
        // if that class is not found, source stays null.
        dest.writeString(source.getClass().getName());
        dest.writeParcelable(source, flags);
    }

    FileAsset(Parcel in)
    {
        String sourceClassName = in.readString();
        try
        {
            Class sourceClass = Class.forName(sourceClassName);
            ClassLoader cl = sourceClass.getClassLoader();
            source = in.readParcelable(cl);
        }
        catch ( ClassNotFoundException e )
        {
            e.printStackTrace();
        }
    }
}
