/*
 * Downloads one image URL on a background thread, decodes it into a Bitmap and puts it into an
 * ImageView on the UI thread. It also keeps the NativeAd's pending image count in step. The
 * constructor raises the count, and onPostExecute lowers it and calls onImageDownloaded. Only weak
 * references to the ad and the view are held, so a running task does not keep either one
 * reachable.
 */
package com.smaato.soma.nativead;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads image in the background using {@link AsyncTask}.
 */
class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final WeakReference<NativeAd> adRef;
    private final WeakReference<ImageView> viewRef;

    DownloadImageTask(NativeAd ad, ImageView view) {
        adRef = new WeakReference<>(ad);
        viewRef = new WeakReference<>(view);
        // The count rises when the task is built, not when it runs, so every constructed task is
        // expected to be executed.
        ad.getPendingImageCount().incrementAndGet();
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        // Only the first URL is used. A null URL yields a null result, and onPostExecute still
        // runs.
        String urlDisplay = urls[0];
        if (urlDisplay == null) {
            return null;
        }
        InputStream input = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlDisplay);
            connection = (HttpURLConnection)url.openConnection();
            // Both timeouts are 50000 ms, which is 50 seconds each.
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setDoInput(true);
            connection.connect();

            input = connection.getInputStream();
            // Any exception leaves bitmap null, so a failed download still reaches onPostExecute
            // and still lowers the count.
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // decrement the pending image counter and notify the ad
        try {
            ImageView imageView = viewRef.get();
            if (imageView != null) {
                // A null result clears the view, because setImageBitmap receives null.
                imageView.setImageResource(0);
                imageView.setImageBitmap(result);
            }
            NativeAd ad = adRef.get();
            if (ad != null) {
                ad.getPendingImageCount().decrementAndGet();
                ad.onImageDownloaded();
            }
        } catch (Exception e) {
        } finally {
            Runtime.getRuntime().gc();
        }
    }
}
