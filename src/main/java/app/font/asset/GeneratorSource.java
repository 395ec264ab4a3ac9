/*
 * Extends ImageAsset with what a generator source must also offer: writing itself to a file, a
 * thumbnail and a cache path.
 */
package app.font.asset;

import android.content.Context;

import com.calridor.utilities.UriImage;

import java.io.File;
import java.io.IOException;

public interface GeneratorSource
    extends ImageAsset
{
    // Write itself to the destination file.
    void writeTo(Context context, File target)
        throws IOException;

    UriImage getThumbnail(Context context);

    String getCachePath(Context context);
}
