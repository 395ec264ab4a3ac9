/*
 * Fetches a file from a remote path into the local file that FileAsset manages. export checks the
 * local file and deletes it only when overwrite is set; otherwise it returns false without
 * downloading. It then hands the remote path and the local file to ServerClient.downloadToFile.
 * The remote source is parcelled after the FileAsset fields, again with its class name.
 */
package app.font.asset;

import android.content.Context;
import android.os.Parcel;

import com.calridor.framework.ServerClient;
import com.calridor.utilities.AssetPath;

import java.io.File;

// A file asset that can be exported from a second source path.
public class ExportableFile extends FileAsset
{
    /**
     * Android looks up CREATOR on the concrete class, so this field shadows FileAsset.CREATOR and
     * restores an ExportableFile.
     */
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

    private AssetPath remoteSource;

    /**
     * localSource is the local file; remoteSource is the path it is downloaded from.
     */
    public ExportableFile(AssetPath remoteSource, AssetPath localSource)
    {
        super(localSource);
        this.remoteSource = remoteSource;
    }

    public boolean export(Context context, boolean overwrite)
    {
        File dest = getFile();
        if ( isFileReady(dest) ) {
            if (overwrite)
                dest.delete();
            else
                return false;
        }
        String urlSource = remoteSource.getPath();
        return ServerClient.downloadToFile(context, urlSource, dest);
    }

    public boolean exportIfMissing(Context context)
    {
        // A false result means either the file was already present or the download returned false.
        return export(context, false);
    }

// Parcelable.

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(remoteSource.getClass().getName());
        out.writeParcelable(remoteSource, flags);
    }

    ExportableFile(Parcel in)
    {
        super(in);
        String remoteSourceClassName = in.readString();
        try
        {
            Class remoteSourceClass = Class.forName(remoteSourceClassName);
            ClassLoader cl = remoteSourceClass.getClassLoader();
            remoteSource = in.readParcelable(cl);
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
