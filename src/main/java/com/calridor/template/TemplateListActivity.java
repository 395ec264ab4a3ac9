/*
 * Shows the templates in a grid of four columns on tablets and two otherwise. TemplateManager
 * loads the list and reports through listener. A tap on a cell opens the template at once when its
 * overlay and background files are already stored, or else downloads them first and opens it on
 * success. Opening puts the template in this activity's intent and moves on to
 * TemplateSelectorActivity; a failed download only hides the spinner.
 */
package com.calridor.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calridor.collage.CollageIntentHelper;
import com.calridor.express.ScreenTracker;
import com.calridor.framework.ServerClient;
import com.calridor.utilities.DeviceUtils;
import com.squareup.picasso.Picasso;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;

public class TemplateListActivity
		extends android.support.v7.app.AppCompatActivity {

	/**
	 * Created in onTemplatesLoaded, so it is null until the list has been delivered.
	 */
	TemplateAdapter adapter;

	TemplateManager templateManager;

	/**
	 * Message group shown only when the loaded list is empty.
	 */
	ConstraintLayout internetGroup;
	ImageButton backButton;

	RecyclerView recyclerView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_template_list );

		ScreenTracker.getInstance().trackScreen( "Template_List", this );

		backButton = findViewById( R.id.back_btn );
		backButton.setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) {
			finish();
		}});

		recyclerView = findViewById( R.id.recycler_view );
		GridLayoutManager manager = new GridLayoutManager( this, DeviceUtils.isTablet() ?4 :2 );
		manager.setOrientation( GridLayoutManager.VERTICAL );
		recyclerView.setLayoutManager( manager );

		internetGroup = findViewById( R.id.internet_group );

		// Built last because its constructor can call onTemplatesLoaded before returning, which
		// needs recyclerView and internetGroup already set.
		templateManager = new TemplateManager( this, listener );
	}

	/**
	 * Initialised with the activity object, so it exists before onCreate hands it to
	 * TemplateManager.
	 */
	TemplateManager.TemplateListener listener = new TemplateManager.TemplateListener() {

		@Override
		public void onTemplatesLoaded( ArrayList<Template> templates ) {
			adapter = new TemplateAdapter( TemplateListActivity.this, templates );
			recyclerView.setAdapter( adapter );

			adapter.notifyDataSetChanged();
			internetGroup.setVisibility( (templates.size() == 0) ?View.VISIBLE :View.GONE );
		}

		@Override
		public void onTemplateReady( Template template ) {
			openTemplate( template );
		}

		@Override
		public void onTemplateFailed( Template template ) {
			// Clears the spinner and the one-request lock so another template can be tapped.
			adapter.hideLoadingIndicator();
		}
	};

	private void requestTemplate( Template template, int itemIdx ) {
		// Ready means every non-empty asset path has its file stored; otherwise the download
		// result later calls onTemplateReady or onTemplateFailed.
		if( !TemplateManager.isTemplateReady( TemplateListActivity.this, template )) {
			templateManager.downloadTemplate( template );
		} else {
			openTemplate( template );
		}
	}

	/**
	 * The template travels as its Gson JSON in this activity's own intent, which is forwarded to
	 * the template's image picker with an empty image list.
	 */
	private void openTemplate( Template template ) {
		String appId  = "Default";
		ScreenTracker.getInstance().trackEvent( String.format( "Template_%s_Unconfirm", appId ), template.id );
		// Also clears the tap lock for when the user comes back to this screen.
		adapter.hideLoadingIndicator();

		getIntent().putExtra( "template", template.toString() );
		CollageIntentHelper.startReplace(
				TemplateListActivity.this, getIntent(), new ArrayList<Uri>(), TemplateSelectorActivity.class );
	}

	private class TemplateAdapter
			extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {

		private Context context;
		private ArrayList<Template> templates;

		private class TemplateViewHolder
				extends RecyclerView.ViewHolder {

			ImageView thumbnail;
			ProgressBar progressBar;

			public TemplateViewHolder( View itemView ) {
				super(itemView);
				thumbnail = itemView.findViewById( R.id.image_view );
				progressBar = itemView.findViewById( com.seltetro.sdk.R.id.loading_indicator );
			}
		}

		public TemplateAdapter( Context context, ArrayList<Template> items ) {
			this.context = context;
			templates = items;
		}

		@Override
		public int getItemCount() {
			return templates.size();
		}

		/**
		 * Spinner of the cell whose request is running; non-null also means a request is in
		 * progress and further taps are ignored.
		 */
		private ProgressBar loadingIndicator = null;

		public void hideLoadingIndicator() {
			if( loadingIndicator != null ) {
				loadingIndicator.setVisibility( View.GONE );
				loadingIndicator = null;
			}
		}

		@Override
		public TemplateViewHolder onCreateViewHolder( ViewGroup parent, int i ) {
			View view = LayoutInflater.from( context ).inflate( R.layout.adapter_template, parent, false );
			return new TemplateViewHolder( view );
		}

		@Override
		public void onBindViewHolder( final TemplateViewHolder holder, final int i ) {
			final Template template = templates.get( i );

			// A stored thumbnail is decoded from disk; otherwise Picasso loads it from the server
			// path.
			if( TemplateManager.isThumbCached( context, template )) {
				String path = TemplateManager.getThumbDir( context ) + "/" + template.getThumbnailFileName();
				Bitmap bitmap = BitmapFactory.decodeFile( path );
				holder.thumbnail.setImageBitmap( bitmap );

			} else {
				Picasso.get().load( ServerClient.serverUrl( template.thumbnailPath )).into( holder.thumbnail );
			}

			// The view id carries the position, read back in onClick to pick the template.
			holder.itemView.setId( i );

			holder.itemView.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					// only one template request at a time
					if( loadingIndicator == null ) {
						int itemIdx = v.getId();

						// Set before requestTemplate, whose ready path hides it again at once
						// through openTemplate.
						loadingIndicator = holder.progressBar;
						loadingIndicator.setVisibility( View.VISIBLE );

						Template template = templates.get( itemIdx );
						requestTemplate( template, itemIdx );
					}
				}
			});
		}
	}
}
