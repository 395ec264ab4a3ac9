/*
 * Downloads one image in the background from a server-relative path and decodes it to a Bitmap. If
 * no file of that name exists yet in a given directory, it saves the image there as JPEG or PNG.
 * Results reach an optional DownloadListener on the main thread: onSuccess for a decoded bitmap,
 * onFailure for anything else, including a thrown exception.
 */
package com.calridor.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calridor.framework.ServerClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask
		extends AsyncTask<String, Void, Bitmap> {

	private DownloadListener listener;
	private String url = "";

	public ImageDownloadTask( DownloadListener listener ) {
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground( String... args ) {
		try {
			String dirPath = args[1];
			File dir = new File( dirPath );
			if( !dir.exists() ) {
				return null;
			}

			url = args[0];
			URL downloadUrl = new URL( ServerClient.serverUrl( url ));
			HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
			connection.connect();

			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream( new BufferedInputStream( input ));
			connection.disconnect();

			// Name and extension come from the path's last '/' and last '.': "img/a.jpg" gives
			// "a.jpg" and "jpg"; any extension other than jpg or jpeg is saved as PNG.
			String fileName = url.substring( url.lastIndexOf( '/' ) + 1 );
			String fileExt = url.substring( url.lastIndexOf( "." ) + 1 );

			File file = new File( dir, fileName );
			// An existing file with that name is kept, not overwritten. Content that is no image
			// writes no file.
			if( !file.exists() && bitmap != null ) {
				file.createNewFile();

				OutputStream output = new FileOutputStream( file );
				if( fileExt.equalsIgnoreCase( "jpg" ) || fileExt.equalsIgnoreCase( "jpeg" )) {
					bitmap.compress( Bitmap.CompressFormat.JPEG, 100, output );
				} else {
					bitmap.compress( Bitmap.CompressFormat.PNG, 100, output );
				}

				output.flush();
				output.close();
			}

			// The bitmap is returned whether or not a file was written, so an already stored file
			// still counts as success.
			return bitmap;

		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute( Bitmap bitmap ) {
		super.onPostExecute( bitmap );

		if( bitmap != null ) {
			if( listener != null ) {
				listener.onSuccess();
			}

		} else {
			if( listener != null ) {
				listener.onFailure( new Error());
			}
		}
	}

	public interface DownloadListener {
		void onSuccess();
		void onFailure( Error error );
	}
}
