/*
 * Starts downloads of a template's overlay and background, skipping empty paths, and counts the
 * results reported back through DownloadListener. Once the results cover every started download,
 * it tells its listener the total and how many succeeded, e.g. (2, 1) when one of two failed.
 */
package com.calridor.template;

import android.content.Context;

import java.io.File;

public class TemplateAssetLoader
		implements ImageDownloadTask.DownloadListener {

	private int total = 0;
	private int succeeded = 0;
	private int failed = 0;

	private Context context;
	private OnDownloadsFinishedListener listener;
	private Template template;

	public TemplateAssetLoader(
			Context context, Template template, OnDownloadsFinishedListener listener ) {
		this.context = context;
		this.template = template;
		this.listener = listener;

		// When built on the main thread, both counts are added before any result arrives, since
		// onPostExecute runs there only after this constructor returns; so completion can't be
		// reported after the first of two.
		if( !template.overlayPath.equalsIgnoreCase( "" )) {
			File dir = TemplateManager.getOverlayDir( context );
			total ++;
			new ImageDownloadTask( TemplateAssetLoader.this ).execute( template.overlayPath, dir.getAbsolutePath());
		}

		if( !template.backgroundPath.equalsIgnoreCase( "" )) {
			File dir = TemplateManager.getBackgroundDir( context );
			total ++;
			new ImageDownloadTask( TemplateAssetLoader.this ).execute( template.backgroundPath, dir.getAbsolutePath());
		}
	}

	// notifies the listener once every started download has finished
	private void checkCompletion() {
		if( succeeded + failed >= total ) {
			if( listener != null ) {
				listener.onDownloadsFinished( template, total, succeeded );
			}
		}
	}

	@Override
	public void onSuccess() {
		succeeded ++;
		checkCompletion();
	}

	@Override
	public void onFailure( Error error ) {
		failed ++;
		checkCompletion();
	}

	public interface OnDownloadsFinishedListener {
		void onDownloadsFinished( Template template, int total, int succeeded );
	}
}
