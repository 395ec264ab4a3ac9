/*
 * A test double that plays the host the save controller reports to: it records dialog ids, the
 * saved size name and size, and the last error detail for assertions, and hands out a fixed save
 * directory. Binding is done in-process: the intent is written to a Parcel and read back, a
 * SaveService is created from that copy, and its binder is passed straight to the connection
 * before bindService returns. Unbinding then unbinds and destroys that same service, so
 * bindService must come first. getContext returns the context field, which a test may replace with
 * an Activity.
 */
package com.calridor.output;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A test SaveHost that records what the controller tells it, and binds SaveService as Android
 * does: the intent crosses a parcel, the service is created and bound, and destroyed on unbind.
 */
class ServiceHost extends ContextWrapper implements SaveController.SaveHost {
    /**
     * Every id passed to showDialog, in call order; dismissDialog leaves this list unchanged.
     */
    final List<Integer> dialogs = new ArrayList<>();
    final List<Intent> boundIntents = new ArrayList<>();
    String savedName;
    int[] savedSize;
    String error;
    /** The host's context; an Activity where the controller starts one. */
    Context context = this;
    private final File dir;
    private ServiceController<SaveService> service;

    ServiceHost(Context app, File dir) {
        super(app);
        this.dir = dir;
    }

    @Override
    public Context getApplicationContext() {
        // Returning this rather than the wrapped application keeps bindService calls made through
        // the application context on this host.
        return this;
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        // Writing the intent to a Parcel and reading it back means only extras that survive
        // parcelling reach the service.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        boundIntents.add(received);
        // The service is built from the received copy, so onBind sees the same intent that
        // boundIntents records.
        service = Robolectric.buildService(SaveService.class, received).create();
        // The connection is told synchronously, so the controller has its binder as soon as
        // bindService returns.
        connection.onServiceConnected(new ComponentName(this, SaveService.class), service.get().onBind(received));
        return true;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        // Uses the service from the last bindService; with no bind before it, service is still
        // null.
        service.unbind().destroy();
    }

    @Override
    public void showDialog(int id) {
        dialogs.add(id);
    }

    @Override
    public void dismissDialog(int id) {
    }

    @Override
    public void onSaved(String sizeName, int[] size) {
        savedName = sizeName;
        savedSize = size;
    }

    @Override
    public void showSaveError(String detail, int width, int height) {
        error = detail;
    }

    @Override
    public String getSaveDir() {
        return dir.getAbsolutePath();
    }

    @Override
    public Context getContext() {
        return context;
    }
}
