package com.calridor.express;

import android.content.Context;

import com.calridor.framework.AppInitializer;
import com.calridor.framework.ThumbnailLoader;

/**
 * The app's start-up: AppInitializer's steps with the app's feed address; it checks the content
 * server for pack updates at each start.
 */
public class ExpressInitializer extends AppInitializer {

    @Override
    protected void onBeforeInit(Context context) {
    }

    @Override
    protected void setupComponents(Context context) {
        ThumbnailLoader.getInstance().init(context);
    }

    @Override
    protected void onStartupComplete(Context context, boolean firstRun) {
    }

    @Override
    protected String getServerBase() {
        return "https://apps.photo-app.example/data/feed/?platform=android";
    }

    @Override
    protected boolean shouldShowTutorial() {
        return false;
    }

    @Override
    protected boolean shouldCheckUpdates() {
        return true;
    }

    @Override
    protected void onVersionChanged(Context context) {
    }
}
