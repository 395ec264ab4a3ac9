/*
 * getContext returns null until apply has run, and PageTask passes that context to ServerClient;
 * images go through Picasso's one shared instance.
 */
package app.core.feeds.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.calridor.framework.ServerClient;
import com.squareup.picasso.Picasso;

/**
 * The feed's backend: the context the loader fetches pages with, and Picasso, which loads the
 * photos. Picasso's provider in the manifest gives it the app's context where the system starts
 * providers; where none started, apply sets Picasso up with the activity's app.
 */
public final class FeedSetup {
    private static Context context;

    private FeedSetup() {
    }

    public static void apply(Activity activity) {
        context = activity.getApplicationContext();
        try {
            // Picasso.get throws IllegalStateException when it has no context yet; only then is an
            // instance built from the app context.
            Picasso.get();
        } catch (IllegalStateException e) {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        }
    }

    static Context getContext() {
        return context;
    }

    /**
     * Loads the photo at url into the view, fitted and cropped to the view's size.
     */
    public static void loadImage(String url, ImageView view) {
        // A null url loads nothing and leaves the view as it was.
        if (url != null) {
            Picasso.get().load(ServerClient.serverUrl(url)).fit().centerCrop().into(view);
        }
    }
}
