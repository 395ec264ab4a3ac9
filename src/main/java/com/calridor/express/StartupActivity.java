/*
 * Runs the app start-up on each create, then wires every launcher button to its screen. The camera
 * and image screens go through whenGranted, which registers a callback with PermissionHelper under
 * a fresh request code; onRequestPermissionsResult hands the system's answer back to that
 * callback. In onActivityResult a picked image goes to the editor through ActivityResultHelper,
 * and a camera shot goes to CaptureTask, which waits off the main thread for the photo to be saved
 * before opening it. showAccount refreshes the account buttons on every resume and after a sign-in
 * or log-out.
 */
package com.calridor.express;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calridor.billing.ads.AdsPurchaseActivity;
import com.calridor.billing.subscription.SubscriptionPurchaseActivity;
import com.calridor.camera.CameraActivity;
import com.calridor.collage.CollageSelectorActivity;
import com.calridor.template.TemplateListActivity;
import com.calridor.feeds.ui.PhotoFeedsActivity;
import com.calridor.oauth2.OAuthCallback;
import com.calridor.oauth2.OAuthManager;
import com.calridor.utilities.AsyncUtils;
import com.calridor.utilities.CapturedImage;
import com.calridor.webservices.model.PXUser;

import com.calridor.utilities.ActivityResultHelper;

import io.binstream.github.demo.tw.R;

import java.lang.ref.WeakReference;

/**
 * The launcher. It starts the app once per process and offers one button for each top-level
 * screen.
 */
public class StartupActivity extends Activity {
    /**
     * Marks the camera's result in onActivityResult, apart from the requests that
     * ActivityResultHelper makes.
     */
    private static final int REQUEST_CAMERA = 0x6361;

    /**
     * Runs the app's start-up once per process. Screens that can be opened without this activity
     * (EditActivity) call it too.
     */
    public static void initialize() {
        // The Application instance is passed rather than an activity, so the context that is
        // handed over outlives any screen.
        new ExpressInitializer().initialize(CalridorExpressApplication.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the buttons are wired, so start-up has happened before any of them can be
        // tapped.
        initialize();
        setContentView(R.layout.startup);
        // startGrab's result comes back through onActivityResult.
        findViewById(R.id.start_edit).setOnClickListener(v -> ActivityResultHelper.startGrab(this));
        findViewById(R.id.startCamera).setOnClickListener(v -> openCamera());
        findViewById(R.id.startCollage).setOnClickListener(v -> openWithImages(CollageSelectorActivity.class));
        findViewById(R.id.start_templates).setOnClickListener(v -> openWithImages(TemplateListActivity.class));
        findViewById(R.id.start_feed).setOnClickListener(v -> startActivity(new Intent(this, PhotoFeedsActivity.class)));
        findViewById(R.id.start_sign_in).setOnClickListener(v -> signIn());
        findViewById(R.id.start_premium).setOnClickListener(v -> startActivity(new Intent(this, SubscriptionPurchaseActivity.class)));
        findViewById(R.id.start_remove_ads).setOnClickListener(v -> startActivity(new Intent(this, AdsPurchaseActivity.class)));
        findViewById(R.id.start_profile).setOnClickListener(v -> OAuthManager.getInstance().openProfile());
        // Refreshes at once, since onResume does not run on a log-out made from this screen.
        findViewById(R.id.start_log_out).setOnClickListener(v -> {
            OAuthManager.getInstance().logout();
            showAccount();
        });
        findViewById(R.id.start_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers coming back to this screen after the account may have changed elsewhere.
        showAccount();
    }

    /**
     * The Sign in entry names the signed-in user, who is offered Profile and Log out.
     */
    private void showAccount() {
        OAuthManager auth = OAuthManager.getInstance().attach(this);
        boolean signedIn = auth.isLoggedIn();
        Button entry = findViewById(R.id.start_sign_in);
        // Signed in, the entry shows the user's name and is disabled, so a second login cannot
        // start; Profile and Log out are GONE when signed out and take no space.
        entry.setText(signedIn ? getString(R.string.signed_in, auth.getUser().name) : getString(R.string.start_sign_in));
        entry.setEnabled(!signedIn);
        findViewById(R.id.start_profile).setVisibility(signedIn ? View.VISIBLE : View.GONE);
        findViewById(R.id.start_log_out).setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for the gender and birthdate that the profile lacks and sends them with the user's
     * other details.
     */
    private void completeProfile() {
        final OAuthManager auth = OAuthManager.getInstance();
        final PXUser user = auth.getUser();
        // Inflated without a parent because the dialog supplies the container; the fields start
        // with the profile's current values.
        final View form = getLayoutInflater().inflate(R.layout.profile_form, null);
        ((EditText) form.findViewById(R.id.profile_gender)).setText(user.gender);
        ((EditText) form.findViewById(R.id.profile_birthdate)).setText(user.birthdate);
        // The dialog has only a send button, so closing it any other way sends nothing.
        new AlertDialog.Builder(this).setTitle(R.string.profile_complete).setView(form)
                .setPositiveButton(R.string.profile_send, (dialog, which) -> {
                    // A fresh PXUser that carries the known name, newsletter choice, country code
                    // and state, so updateUserInfo receives them unchanged next to the two edited
                    // fields.
                    PXUser info = new PXUser();
                    info.name = user.name;
                    info.country = auth.getCountryCode();
                    info.state = auth.getState();
                    info.newsletter = user.newsletter;
                    info.gender = ((EditText) form.findViewById(R.id.profile_gender)).getText().toString();
                    info.birthdate = ((EditText) form.findViewById(R.id.profile_birthdate)).getText().toString();
                    // Nothing is shown on success; only a failure reports, as a long toast.
                    auth.updateUserInfo(info, new OAuthManager.UserInfoCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(StartupActivity.this, R.string.profile_not_updated, Toast.LENGTH_LONG).show();
                        }
                    });
                }).show();
    }

    /**
     * Opens the sign-in page; the outcome is shown when the user comes back.
     */
    private void signIn() {
        // attach ties the manager to this activity before the login starts.
        OAuthManager.getInstance().attach(this).login(this, new OAuthCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(StartupActivity.this, getString(R.string.signed_in,
                        OAuthManager.getInstance().getUser().name), Toast.LENGTH_LONG).show();
                showAccount();
                // A profile that lacks details opens the completion form right after the sign-in.
                if (!OAuthManager.getInstance().isProfileComplete()) {
                    completeProfile();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(StartupActivity.this, R.string.sign_in_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * CameraActivity opens once the camera permission is granted.
     */
    private void openCamera() {
        whenGranted(Manifest.permission.CAMERA,
                () -> startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA));
    }

    /**
     * The collage and template screens, whose pickers list the device's images, open once the app
     * may read them.
     */
    private void openWithImages(Class<?> screen) {
        // The platform moved image reading to READ_MEDIA_IMAGES at API 33, so older levels still
        // need READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        whenGranted(permission, () -> startActivity(new Intent(this, screen)));
    }

    /**
     * Runs open once the permission is granted, at once when it already is.
     */
    private void whenGranted(String permission, Runnable open) {
        // A fresh request code per call keeps each callback apart, so onRequestPermissionsResult
        // finds the right one; a denial runs nothing and shows nothing.
        PermissionHelper.getInstance().requestPermission(this, PermissionHelper.getInstance().nextRequestCode(), permission,
                (name, result) -> {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        open.run();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with a code that PermissionHelper holds no callback for are ignored.
        ActivityCompat.OnRequestPermissionsResultCallback cb = PermissionHelper.getInstance().getCallback(requestCode);
        if (cb != null) {
            cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image opens in the editor.
        ActivityResultHelper.handleResult(requestCode, resultCode, data, this, null, CalridorExpressActivity.class);

        // CameraActivity finishes before its SaveTask has stored the photo with its effect.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && CameraActivity.capturedImage != null) {
            // capturedImage is a static field on CameraActivity, read right after its result; the
            // wait for the save happens in CaptureTask so that the main thread is not blocked.
            AsyncUtils.executeParallel(new CaptureTask(this, CameraActivity.capturedImage));
        }
    }

    /**
     * The saved photo goes to the editor.
     */
    void openCapture(Uri uri) {
        // The saved file's Uri is passed as the intent's data.
        startActivity(new Intent(this, CalridorExpressActivity.class).setData(uri));
    }

    /**
     * Waits for the photo to be saved, then hands its file to openCapture.
     */
    private static class CaptureTask extends AsyncTask<Void, Void, Uri> {
        /**
         * Weak, so a pending wait does not keep a closed activity alive; if the activity is gone
         * when the photo is saved, nothing opens.
         */
        private final WeakReference<StartupActivity> activityRef;
        private final CapturedImage image;

        CaptureTask(StartupActivity activity, CapturedImage image) {
            activityRef = new WeakReference<>(activity);
            this.image = image;
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            try {
                // Blocks until the save finishes, which is why it runs in doInBackground; an
                // interrupt yields null, and then nothing opens.
                image.waitSaved();
            } catch (InterruptedException e) {
                return null;
            }
            return Uri.fromFile(image.getFile());
        }

        @Override
        protected void onPostExecute(Uri uri) {
            StartupActivity activity = activityRef.get();
            if (activity != null && uri != null) {
                activity.openCapture(uri);
            }
        }
    }
}
