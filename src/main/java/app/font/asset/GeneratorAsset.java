/*
 * Exposes an asset addressed only by its source path string. Bitmaps, dimensions and text are read
 * through utility calls that take that path, and MessageUtils.toCachePath derives the cache path
 * from it. It returns no thumbnail, writes nothing to the target file, and supports only the
 * generate overload without a rectangle. Parceling uses the same class name and class loader
 * scheme as FileAsset.
 */
package app.font.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;

import com.calridor.utilities.AssetPath;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.MessageUtils;
import com.calridor.utilities.StorageUtils;
import com.calridor.utilities.UriImage;

import java.io.File;
import java.io.IOException;

public class GeneratorAsset
    implements GeneratorSource, TextAsset
{
    public static final Creator<GeneratorAsset> CREATOR = new Creator<GeneratorAsset>()
    {
        @Override
        public GeneratorAsset createFromParcel(Parcel in)
        {
            return new GeneratorAsset(in);
        }

        @Override
        public GeneratorAsset[] newArray(int size)
        {
            return new GeneratorAsset[size];
        }
    };

    private AssetPath source;

    public GeneratorAsset(AssetPath source)
    {
        this.source = source;
    }

    private String getPath()
    {
        return source.getPath();
    }

    @Override
    public String getCachePath(Context context)
    {
        return MessageUtils.toCachePath(getPath());
    }

    @Override
    public UriImage getThumbnail(Context context)
    {
        // No thumbnail for this asset.
        return null;
    }

    @Override
    public void writeTo(Context context, File out)
    {
        // Nothing to write.
    }

    @Override
    public Bitmap generate(
        Context context,
        Bitmap dest,
        int maxWidth, int maxHeight,
        Rect srcRect,
        TransformOptions options
    ) {
        // This is not an IOException, so a BitmapGeneratorChain given a non-null srcRect does not
        // catch it.
        throw new UnsupportedOperationException(
            "This method is not supported by class GeneratorAsset."
        );
    }

    @Override
    public Bitmap generate(Context context, Bitmap dest, int maxWidth, int maxHeight, TransformOptions options)
    {
        String path = getPath();
        // dest is not used; the result is whatever bitmap BitmapUtils.loadBitmap returns.
        return BitmapUtils.loadBitmap(context, path, maxWidth, maxHeight, options);
    }

    @Override
    public int[] getDimensions(Context context)
    {
        return BitmapUtils.getDimensions(context, getPath());
    }

    @Override
    public String readText(Context context)
        throws IOException
    {
        return StorageUtils.readText(context, getPath());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(source.getClass().getName());
        dest.writeParcelable(source, flags);
    }

    GeneratorAsset(Parcel in)
    {
        // Reads the class name and then the source, the order writeToParcel writes them; on
        // ClassNotFoundException source stays null.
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
