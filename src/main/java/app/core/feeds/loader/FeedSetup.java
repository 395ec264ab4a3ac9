package app.core.feeds.loader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.calridor.framework.ServerClient;
import com.squareup.picasso.Picasso;

/**
 * The feed's backend: the context the loader fetches pages with, and Picasso, which loads the
 * photos. Its provider in the manifest gives Picasso the app's context where the system starts
 * providers; apply sets the instance up in any case.
 */
public final class FeedSetup {
    private static Context context;
    private static boolean picassoSet;

    private FeedSetup() {
    }

    public static void apply(Activity activity) {
        context = activity.getApplicationContext();
        if (!picassoSet) {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
            picassoSet = true;
        }
    }

    static Context getContext() {
        return context;
    }

    /**
     * Loads the photo at url into the view, fitted and cropped to the view's size.
     */
    public static void loadImage(String url, ImageView view) {
        if (url != null) {
            Picasso.get().load(ServerClient.serverUrl(url)).fit().centerCrop().into(view);
        }
    }
}
