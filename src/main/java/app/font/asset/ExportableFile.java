package app.font.asset;

import android.content.Context;
import android.os.Parcel;

import com.calridor.framework.ServerClient;
import com.calridor.utilities.AssetPath;

import java.io.File;

// A file asset that can be exported from a second source path.
public class ExportableFile extends FileAsset
{
    public static final Creator<FileAsset> CREATOR = new Creator<FileAsset>()
    {
        @Override
        public FileAsset createFromParcel(Parcel in)
        {
            return new ExportableFile(in);
        }

        @Override
        public FileAsset[] newArray(int size)
        {
            return new ExportableFile[size];
        }
    };

    private AssetPath source2;

    /**
     * source1 is the local file; source2 is the path it is downloaded from.
     */
    public ExportableFile(AssetPath source2, AssetPath source1)
    {
        super(source1);
        this.source2 = source2;
    }

    /**
     * Returns false for an existing file unless overwrite is set, in which case the file is
     * deleted and downloaded again.
     */
    public boolean export(Context context, boolean overwrite)
    {
        File dest = getFile();
        if ( isFileReady(dest) ) {
            if (overwrite)
                dest.delete();
            else
                return false;
        }
        String urlSource = source2.getPath();
        return ServerClient.downloadToFile(context, urlSource, dest);
    }

    public boolean exportIfMissing(Context context)
    {
        // Also returns false when the file is already there.
        return export(context, false);
    }

// Parcelable.

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        // Written after FileAsset's fields; the constructor reads them in the same order.
        out.writeString(source2.getClass().getName());
        out.writeParcelable(source2, flags);
    }

    ExportableFile(Parcel in)
    {
        super(in);
        String source2ClassName = in.readString();
        try
        {
            Class source2Class = Class.forName(source2ClassName);
            ClassLoader cl = source2Class.getClassLoader();
            source2 = (AssetPath) in.readParcelable(cl);
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
