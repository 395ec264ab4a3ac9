/*
 * Caches a bitmap as a file and loads it back. saveBitmap writes the bitmap through BitmapUtils
 * under the source directory and name, then records the file's absolute path and the bitmap's
 * size. generate later loads that file into a given or newly allocated bitmap. getCacheFile
 * prefers the recorded path and falls back to the source location, so a file saved earlier is
 * still found. The recorded size feeds getDimensions and rescale, and all four fields travel
 * through the Parcel.
 */
package app.font.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;

import com.calridor.utilities.AssetPath;
import com.calridor.utilities.BitmapUtils;

import java.io.File;
import java.io.IOException;

public class ByteFileGenerator
        implements ImageAsset
{
    public static final Creator<ByteFileGenerator> CREATOR = new Creator<ByteFileGenerator>() {
        @Override
        public ByteFileGenerator createFromParcel(Parcel in) {
            return new ByteFileGenerator(in);
        }

        @Override
        public ByteFileGenerator[] newArray(int size) {
            return new ByteFileGenerator[size];
        }
    };

    private final AssetPath source;
    private String cachedPath;
    /**
     * These stay 0 until saveBitmap runs or a parcel restores them, so until then getDimensions
     * returns {0, 0} and rescale with a null dest returns null.
     */
    private int width, height;

    public ByteFileGenerator(AssetPath source) {
        this.source = source;
    }

    /**
     * Saves at once, so cachedPath, width and height are set from the start if the write succeeds.
     */
    public ByteFileGenerator(Context context, AssetPath source, Bitmap bitmap, boolean overwrite)
    {
        this.source = source;
        saveBitmap(context, bitmap, overwrite);
    }

    private File getCacheFile()
    {
        // The saved file if any, else the file at the source location.
        File file;
        if ( cachedPath != null )
            file = new File(cachedPath);
        else {
            String path = source.getDirectory();
            String name = source.getName();
            file = new File(path, name);
        }
        return file;
    }

    @Override
    public Bitmap generate(
            Context context,
            Bitmap dest,
            int maxWidth,
            int maxHeight,
            TransformOptions options
    ) {
        File file = getCacheFile();
        // A missing or unreadable file gives null, which lets a BitmapGeneratorChain fall through
        // to postProcess.
        boolean isReady = file.exists() && file.canRead();
        if (!isReady)
            return null;

        Bitmap target = dest;
        try {
            if ( target == null ) {
                // With no dest, the requested size is the only allocation size, so a non-positive
                // width or height returns null rather than reaching createBitmap, which rejects
                // it.
                if ( maxWidth <= 0 || maxHeight <= 0 )
                    return null;

                target = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            }

            // target is the result whether the caller supplied it or it was allocated here.
            BitmapUtils.loadInto(context, target, file.getAbsolutePath());
            return target;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only recycle a bitmap allocated here.
        if (target != null && dest == null)
            target.recycle();
        return null;
    }

    /**
     * @throws UnsupportedOperationException always
     */
    @Override
    public Bitmap generate(
            Context context,
            Bitmap dest,
            int maxWidth,
            int maxHeight,
            Rect cacheRect,
            TransformOptions options
    ) {
        throw new UnsupportedOperationException(
            "This method is not supported by class GeneratorByteFile."
        );
    }

    public void save(Context context, Bitmap bitmap)
    {
        saveBitmap(context, bitmap, true);
    }

    public void saveBitmap(Context context, Bitmap bitmap, boolean overwrite)
    {
        String path = source.getDirectory();
        String name = source.getName();
        // The size is recorded before the write, so it is kept even if saving fails; cachedPath
        // then stays unchanged.
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        try {
            File file = BitmapUtils.saveBitmap(context, bitmap, path, name, overwrite);
            cachedPath = file.getAbsolutePath();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getPath()
    {
        return cachedPath == null ? source.getPath() : cachedPath;
    }

    // Reloads the saved bitmap at its saved size.
    public Bitmap rescale(Context context, Bitmap dest) {
        return generate(context, dest, width, height, null);
    }

    public Boolean deleteFile() {
        File file = getCacheFile();
        // Reports true when there is nothing to delete; otherwise it returns the result of
        // File.delete.
        return file.exists() ? file.delete() : true;
    }

    @Override
    public int[] getDimensions(Context context) {
        // No need to decode the file.
        return new int[] { width, height };
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must match the Parcel constructor's order: source, cachedPath, width, height.
        dest.writeParcelable(source, flags);
        dest.writeString(cachedPath);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public ByteFileGenerator(Parcel in)
    {
        source = in.readParcelable(AssetPath.class.getClassLoader());
        cachedPath = in.readString();
        width = in.readInt();
        height = in.readInt();
    }
}
