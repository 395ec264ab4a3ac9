/*
 * Image picker for a template: with a template in the intent, exactly as many images as it has
 * cells must be picked, e.g. 3 cells give 3 for both limits; without one, 2 to 10. The template is
 * read from the "template" extra in onCreate, and the chosen URIs go on with the intent to
 * CollageIntentHelper.replaceTemplateImages.
 */
package com.calridor.template;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.calridor.collage.CollageGalleryActivity;
import com.calridor.collage.CollageIntentHelper;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;

public class TemplateSelectorActivity extends CollageGalleryActivity {

	/**
	 * Null until onCreate reads the extra, so the limits use the defaults before then.
	 */
	private Template template = null;

	@Override
	protected int getMaxSelection() {
		return (template == null) ?10 :template.cells.size();
	}

	@Override
	protected int getMinSelection() {
		return (template == null) ?2 :template.cells.size();
	}

	@Override
	protected String getErrorMessage( Context context ) {
		return context.getString( R.string.collage_gallery_no_items );
	}

	@Override
	protected boolean shouldFinish( Context context ) {
		return CollageIntentHelper.checkStorage( context );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( getIntent().hasExtra( "template" )) {
			template = Template.fromJson(
					getIntent().getStringExtra( "template" ));
		}
	}

	/**
	 * Without a template, the selection goes on with no "template" extra.
	 */
	@Override
	protected void onSelectionDone( ArrayList<Uri> uris ) {
		if( template != null ) {
			// Written back as a fresh Gson string from the parsed object.
			getIntent().putExtra( "template", template.toString() );
		}
		CollageIntentHelper.replaceTemplateImages(
				TemplateSelectorActivity.this, getIntent(), uris );
	}

	@Override
	protected String getSelectionHint( Context context ) {
		return context.getString( R.string.collage_number_alert );
	}

	@Override
	protected String getGoLabel( Context context ) {
		return context.getString( R.string.label_done );
	}
}
