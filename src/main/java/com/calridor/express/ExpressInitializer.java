/*
 * Fills in AppInitializer's hooks, most of them left empty. The component step initialises the
 * ThumbnailLoader and subscribes this object to PackManager. From then on, each pack install
 * request starts DownloadService with an intent that carries the pack id, the request type and a
 * ResultReceiver. Each result code the service reports is passed to PackManager.notifyProgress on
 * the main thread.
 */
package com.calridor.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.calridor.framework.AppInitializer;
import com.calridor.framework.DownloadService;
import com.calridor.framework.ThumbnailLoader;

import packs.Pack;
import packs.PackItem;
import packs.PackManager;

/**
 * The app's start-up: AppInitializer's steps with the app's feed address; it checks the content
 * server for pack updates at each start. It installs the packs whose install is requested: each
 * goes to DownloadService, whose result codes reach PackManager's progress listener.
 */
public class ExpressInitializer extends AppInitializer implements PackManager.PackListener {

    /**
     * Empty hooks: nothing app-specific happens before init, on pack or item changes, at start-up
     * completion or on a version change.
     */
    @Override
    protected void onBeforeInit(Context context) {
    }

    @Override
    protected void setupComponents(Context context) {
        ThumbnailLoader.getInstance().init(context);
        // Registered here, so install requests reach onPackInstallRequested only once the
        // component step has run.
        PackManager.getInstance().addListener(this);
    }

    @Override
    public void onPackInstallRequested(Context context, int requestType, Pack pack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // The receiver is built with a main-looper Handler, so onReceiveResult runs on the main
        // thread, and notifyProgress is then posted to that same thread.
        ResultReceiver receiver = new ResultReceiver(main) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                main.post(() -> PackManager.getInstance().notifyProgress(resultCode));
            }
        };
        // requestType goes through unchanged as download.type; the receiver extra is the only way
        // result codes come back to PackManager.
        context.startService(new Intent(context, DownloadService.class).setAction("download.pack")
                .putExtra("download.pack.aid", pack.getPackId()).putExtra("download.type", requestType)
                .putExtra("com.calridor.OMatic.extra.result.receiver", receiver));
    }

    @Override
    public void onPackChanged(Pack pack) {
    }

    @Override
    public void onItemChanged(PackItem item) {
    }

    @Override
    public void onItemStatusChanged(PackItem item) {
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
