/*
 * Loads the template list from the bundled raw JSON resource, both with and without a network
 * connection, and reports it through TemplateListener. Online, every template is listed and
 * missing thumbnails are fetched in the background; offline, only templates with a stored
 * thumbnail are listed. Files live under the app's files directory in .template/.thumb and
 * .template/.asset/.background or .overlay. downloadTemplate turns an asset download outcome into
 * onTemplateReady or onTemplateFailed.
 */
package com.calridor.template;

import android.content.Context;

import com.calridor.framework.ServerClient;
import com.calridor.utilities.StorageUtils;

import io.binstream.github.demo.tw.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateManager {

	private Context context;
	private TemplateListener listener;

	private ArrayList<Template> templates = new ArrayList<>();

	public TemplateManager( Context context, TemplateListener listener ) {
		this.context = context;
		this.listener = listener;

		if( ServerClient.isNetworkConnected( this.context )) {
			loadTemplates();
		} else {
			loadBundledTemplates();
		}
		logCacheContents();
	}

	/**
	 * Each getter creates its folder one level deep with mkdir, after its parent getter has made
	 * the parent, e.g. .template, then .asset, then .background.
	 */
	public static File getBackgroundDir( Context context ) {
		File file = new File( getAssetDir( context), ".background" );
		if( !file.exists() ) {
			file.mkdir();
		}
		return file;
	}

	public static File getOverlayDir( Context context ) {
		File file = new File( getAssetDir( context ), ".overlay" );
		if( !file.exists() ) {
			file.mkdir();
		}
		return file;
	}

	public static File getTemplateDir( Context context ) {
		File file = new File( context.getFilesDir(), ".template" );
		if( !file.exists() ) {
			file.mkdir();
		}
		return file;
	}

	public static File getThumbDir( Context context ) {
		File file = new File( getTemplateDir( context ), ".thumb" );
		if( !file.exists() ) {
			file.mkdir();
		}
		return file;
	}

	public static File getAssetDir( Context context ) {
		File file = new File( getTemplateDir( context ), ".asset" );
		if( !file.exists() ) {
			file.mkdir();
		}
		return file;
	}

	private void loadBundledTemplates() {
		try {
			// If reading the resource throws, parseTemplates is never run and no onTemplatesLoaded
			// is sent.
			parseTemplates( StorageUtils.readRawText( context, R.raw.template ));
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
	}

	private void loadTemplates() {
		loadBundledTemplates();
	}

	/**
	 * Appends to templates, so each call adds to the list already held.
	 */
	public void parseTemplates( String json ) {
		try {
			JSONArray jsonArray = new JSONArray( json );
			for( int i = 0; i < jsonArray.length(); i ++ ) {
				JSONObject jsonObject = jsonArray.getJSONObject( i );

				Template template = new Template( jsonObject );
				// Connection is checked again for each template, not once per call.
				if( ServerClient.isNetworkConnected( context )) {
					templates.add( template );
					if( !isThumbCached( context, template )) {
						// Fire-and-forget with no listener: the thumbnail is saved for later but
						// the list isn't refreshed.
						new ImageDownloadTask( null ).execute( template.thumbnailPath, TemplateManager.getThumbDir( context ).getAbsolutePath() );
					}
				} else {
					// offline: only templates whose thumbnail is already cached
					if( isThumbCached( context, template )) {
						templates.add( template );
					}
				}
			}
		} catch( Exception ex ) {
			// A bad entry stops the loop, keeping the templates parsed before it; the listener
			// below is still called, possibly with an empty list.
			ex.printStackTrace();
		}

		if( listener != null ) {
			listener.onTemplatesLoaded( templates );
		}
	}

	public static boolean isThumbCached( Context context, Template template ) {
		File file = new File( getThumbDir( context ), template.getThumbnailFileName() );
		return file.exists();
	}

	public void logCacheContents() {
		File[] files = TemplateManager.getThumbDir( context ).listFiles();
		// listFiles returns null when the path can't be listed as a directory.
		if ( files == null ) {
			return;
		}

		for( int i = 0; i < files.length; i ++ ) {
			String message = "File name : " + files[i].getName();
		}
	}

	/**
	 * An empty path needs no file, so a template with neither asset is always ready.
	 */
	public static boolean isTemplateReady( Context context, Template template ) {
		if( !template.overlayPath.equalsIgnoreCase( "" )) {
			File overlayFile = new File( getOverlayDir( context ), template.getOverlayFileName() );
			if( !overlayFile.exists() ) {
				return false;
			}
		}

		if( !template.backgroundPath.equalsIgnoreCase( "" )) {
			File backgroundFile = new File( getBackgroundDir( context ), template.getBackgroundFileName() );
			if( !backgroundFile.exists() ) {
				return false;
			}
		}
		return true;
	}

	public void downloadTemplate( Template template ) {
		new TemplateAssetLoader( context, template, new TemplateAssetLoader.OnDownloadsFinishedListener() {
			@Override
			public void onDownloadsFinished( Template template, int total, int succeeded ) {
				// Ready only when every started download decoded an image; one failure makes the
				// whole template fail.
				if( total == succeeded ) {
					if( listener != null ) {
						listener.onTemplateReady( template );
					}
				} else {
					if( listener != null ) {
						listener.onTemplateFailed( template );
					}
				}
			}
		});
	}


	public interface TemplateListener {
		void onTemplatesLoaded( ArrayList<Template> templates );
		void onTemplateReady( Template template );
		void onTemplateFailed( Template template );
	}

}
