/*
 * Hosts the photo editor screen and keeps the one live instance in a static field. onCreate wires
 * the tool bar buttons, picks a save controller from the intent's action, restores any saved
 * state, opens the document and registers it with EditorSession. ImageEventHub change events then
 * redraw the image view from the document's current bitmap. Tool panels are fragments swapped into
 * editor_tools, and onActivityResultFlag removes them. Saving runs through the controller's
 * dialogs and activity results, which this activity forwards; onSaved either returns the image to
 * a calling app or continues the normal flow.
 */
package com.calridor.express;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.share.ShareUtils;

import c.f.mad.effect.StylizeTool;

import com.calridor.collage.CollageIntentHelper;
import com.calridor.collage.CollageSaveTask;
import com.calridor.express.tools.PackTool;
import com.calridor.express.tools.StickerTool;
import com.calridor.express.tools.TextTool;
import com.calridor.express.tools.Tool;
import com.calridor.express.ui.menu.CampaignMenuItem;
import com.calridor.express.ui.menu.ToolMenuItem;
import com.calridor.express.widget.WidgetImageView;
import com.calridor.express.widget.WidgetStep;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;
import com.calridor.framework.ImageEventHub;
import com.calridor.framework.ServerClient;
import com.calridor.output.SaveController;
import com.calridor.output.SocialShareActivity;
import com.calridor.utilities.AsyncUtils;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.Logger;
import com.calridor.utilities.SizePrefs;
import com.calridor.utilities.StorageUtils;
import com.calridor.webservices.model.Campaign;
import com.google.gson.Gson;
import com.smaato.soma.interstitial.InterstitialAdListener;
import com.smaato.soma.multiadformat.MultiFormatInterstitial;

import io.binstream.github.demo.tw.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import packs.Pack;
import packs.PackKinds;

/**
 * The main editor. It opens the image of its intent's data Uri as the current document of
 * EditorSession, shows it, and saves it through SaveController. Started for another app (mode 2,
 * see EditActivity.isCalledForEdit) a save hands the image back to that app and closes the editor.
 * Stylize opens the Stylize tool's panel below the image, Effects, Overlays, Borders, Text and
 * Stickers the panel of their packs (openPackTool); the texts and stickers placed over the photo
 * are drawn into it on the panel's Done. Undo takes the last step off and redo puts it back.
 * A collage cell (mode 1) goes back to its collage when done; a finished collage is saved through
 * CollageSaveTask. The campaign that the content server runs, if any, gets an entry on the tool bar
 * that opens its panel (CampaignInfoFragment).
 */
public class CalridorExpressActivity extends FragmentActivity
        implements SaveController.SaveHost, ImageEventHub.ImageChangeListener, Tool.Listener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points here, so a newer editor
     * that is created before the old one is destroyed stays registered.
     */
    private static CalridorExpressActivity instance;

    private WidgetImageView imageView;
    private SaveController saveController;

    /**
     * The editor that is alive, or null when there is none.
     */
    public static CalridorExpressActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.editor);
        imageView = findViewById(R.id.editor_image);
        findViewById(R.id.editor_save).setOnClickListener(v -> save());
        // The Stylize entry is built once in onCreate and reused by each click, so its tool
        // instance lasts as long as the editor.
        ToolMenuItem stylize = new ToolMenuItem(null, "stylize", getString(R.string.editor_stylize), new StylizeTool());
        findViewById(R.id.editor_stylize).setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                .replace(R.id.editor_tools, new ToolsGroupFragment().setMenuItem(stylize)).commit());
        findViewById(R.id.editor_undo).setOnClickListener(v -> undo());
        findViewById(R.id.editor_redo).setOnClickListener(v -> redo());
        // Kinds 0 to 4 are indexes into PackKinds.NAMES; kinds 3 and 4 get their own tools in
        // openPackTool.
        findViewById(R.id.editor_effects).setOnClickListener(v -> openPackTool(0, R.string.editor_effects));
        findViewById(R.id.editor_overlays).setOnClickListener(v -> openPackTool(1, R.string.editor_overlays));
        findViewById(R.id.editor_borders).setOnClickListener(v -> openPackTool(2, R.string.editor_borders));
        findViewById(R.id.editor_text).setOnClickListener(v -> openPackTool(3, R.string.editor_text));
        findViewById(R.id.editor_stickers).setOnClickListener(v -> openPackTool(4, R.string.editor_stickers));
        findViewById(R.id.editor_share).setOnClickListener(v -> share());
        fetchCampaign();
        // Runs before isCellEdit and isCollage read the intent's extras below.
        CollageIntentHelper.restoreExtras(savedInstanceState, getIntent());
        if (isCellEdit()) {
            ((Button) findViewById(R.id.editor_save)).setText(R.string.label_done);
        }
        // A finished collage saves through CollageSaveTask; every other document uses the plain
        // controller.
        saveController = isCollage() ? new CollageSaveTask(this) : new SaveController(this);
        ImageEventHub.getInstance().addImageChangeListener(this);

        // A recreated editor gets back the document that EditorSession saved with its state.
        ImageDocument document = null;
        if (savedInstanceState != null) {
            saveController.restoreState(savedInstanceState);
            // Share is offered only when the restored controller already has a saved file.
            findViewById(R.id.editor_share).setVisibility(saveController.getSavedPath() != null ? View.VISIBLE : View.GONE);
            document = savedInstanceState.getParcelable("com.calridor.extra.image");
        }
        try {
            // A cell edit with no saved document rebuilds its cell from the intent and skips
            // loadImage. Every other path calls loadImage, whether the document was restored,
            // taken from the pending collage or opened from the data Uri.
            if (document == null && isCellEdit()) {
                document = CollageIntentHelper.restoreCell(this, getIntent());
            } else {
                if (document == null) {
                    document = isCollage() ? CollageIntentHelper.takePendingOperation() : new ImageDocument(this, getIntent().getData());
                }
                document.loadImage(this);
            }
        } catch (IOException e) {
            Logger.error("Cannot open " + getIntent().getData() + ": " + e);
            Toast.makeText(this, R.string.editor_open_failed, Toast.LENGTH_LONG).show();
            // The return keeps setCurrentDocument from running with a document that failed to
            // load.
            finish();
            return;
        }
        EditorSession.getInstance().setCurrentDocument(document);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here so that the hub no longer calls an editor that is gone.
        ImageEventHub.getInstance().removeImageChangeListener(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onImageChanged(ImageDocument changedImage) {
        // A null document clears the view.
        imageView.setImageBitmap(changedImage != null ? changedImage.getCurrentBitmap() : null);
    }

    /**
     * Done on the tool panel closes it; the texts and stickers placed over the photo are drawn
     * into it as one step.
     */
    @Override
    public void onActivityResultFlag(boolean success) {
        // Only a non-null step is applied, so a Done with no step adds nothing to the document.
        WidgetStep step = imageView.takeStep();
        if (step != null) {
            Tool.apply(this, step, step);
        }
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentById(R.id.editor_tools)).commit();
    }

    /**
     * Asks the server for its campaign in the background; no campaign, or no answer, leaves the
     * entry hidden.
     */
    private void fetchCampaign() {
        AsyncUtils.executeParallel(new AsyncTask<Void, Void, Campaign>() {
            @Override
            protected Campaign doInBackground(Void... params) {
                // Runs off the main thread. Gson returns null for a null string, so an empty
                // answer reaches onPostExecute as null.
                return new Gson().fromJson(ServerClient.fetchCampaign(getApplicationContext(), false), Campaign.class);
            }

            @Override
            protected void onPostExecute(Campaign campaign) {
                // AsyncTask runs this on the main thread, so it can change the views.
                if (campaign != null) {
                    CampaignMenuItem item = new CampaignMenuItem(campaign);
                    Button entry = findViewById(R.id.editor_campaign);
                    entry.setText(item.getLabel());
                    entry.setVisibility(View.VISIBLE);
                    entry.setOnClickListener(v -> getSupportFragmentManager().beginTransaction()
                            .replace(R.id.editor_tools, new CampaignInfoFragment(item)).commit());
                }
            }
        });
    }

    /**
     * Shows the panel of the packs of a kind (PackKinds) under the label, and marks the kind
     * visited.
     */
    public void openPackTool(int kind, int labelId) {
        Pack.markVisited(this, kind);
        // Text (3) and stickers (4) have their own tools, and every other kind shares PackTool
        // with the kind passed in. The entry's key is PackKinds.NAMES[kind], so kind must be a
        // valid index into it.
        ToolMenuItem item = new ToolMenuItem(null, PackKinds.NAMES[kind], getString(labelId), kind == 3 ? new TextTool()
                : kind == 4 ? new StickerTool() : new PackTool(kind));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.editor_tools, new ToolsGroupFragment().setMenuItem(item)).commit();
    }

    private void undo() {
        // Changing the stack does not redraw on its own; showOperations renders the result.
        EditorSession.getInstance().getCurrentDocument().getOperationStack().undo();
        showOperations();
    }

    private void redo() {
        EditorSession.getInstance().getCurrentDocument().getOperationStack().redo();
        showOperations();
    }

    /**
     * Renders the document's steps from its original, after one was taken off or put back.
     */
    private void showOperations() {
        ImageDocument document = EditorSession.getInstance().getCurrentDocument();
        // Rendered from the original image, so the bitmap reflects exactly the steps left on the
        // stack, whichever one moved.
        document.setCurrentBitmap(document.renderOriginal(this));
        EditorSession.getInstance().setCurrentDocument(document);
    }

    /**
     * The collage's finished image comes with this action (see CollageIntentHelper).
     */
    private boolean isCollage() {
        return "com.calridor.action.open.from.collage.finished".equals(getIntent().getAction());
    }

    private boolean isCellEdit() {
        // A missing extra reads as 0, the normal editing mode.
        return getIntent().getIntExtra("com.calridor.express.extra.editing.mode", 0) == 1;
    }

    /**
     * Saves at the size stored as the default, or asks for one. An edited collage cell goes back
     * to its collage instead.
     */
    private void save() {
        if (isCellEdit()) {
            // The edited cell goes back through the intent and the editor closes, with no save
            // dialog.
            CollageIntentHelper.returnToCollage(this, getIntent(), EditorSession.getInstance().getCurrentDocument());
            finish();
            return;
        }
        saveController.prepareSave(EditorSession.getInstance().getCurrentDocument(), 0, SizePrefs.getDefaultSize(this));
    }

    /**
     * Shares the saved image on Facebook (client type 0) or Twitter (1) through SocialShareActivity,
     * which reads a file path, or with another app, which gets the content Uri.
     */
    private void share() {
        String text = ShareUtils.getShareText(this, ShareUtils.pickTarget(null), -1);
        // Item 2 of share_clients goes to the system chooser with the MediaStore Uri. Items 0 and
        // 1 open SocialShareActivity with the file path and the item index as the client type.
        // Both need a file that has already been saved.
        new AlertDialog.Builder(this).setItems(R.array.share_clients, (dialog, which) -> startActivity(which == 2
                ? Intent.createChooser(ShareUtils.createShareIntent(this, saveController.getMediaUri().toString(), text), null)
                : new Intent(this, SocialShareActivity.class).putExtra("EXTRA_MEDIA_URI", saveController.getSavedPath())
                        .putExtra("EXTRA_SHARE_CLIENT_TYPE", which).putExtra("EXTRA_SHARE_TEXT", text))).show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog id is built and refreshed by the save controller.
        return saveController.createDialog(this, id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        saveController.prepareDialog(id, dialog);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, with its request code, is passed to the save controller.
        saveController.onCustomSizeResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveController.saveState(outState);
        if (isCellEdit()) {
            // A cell edit copies its intent extras into the saved state, which onCreate later
            // passes to restoreExtras.
            outState.putAll(getIntent().getExtras());
        }
        // onCreate looks for the saved document under com.calridor.extra.image.
        EditorSession.getInstance().saveCurrentDocument(this, outState);
    }

    @Override
    public void onSaved(String sizeName, int[] size) {
        Toast.makeText(this, getString(R.string.editor_saved, saveController.getSavedPath()), Toast.LENGTH_LONG).show();
        findViewById(R.id.editor_share).setVisibility(View.VISIBLE);
        // A calling app gets its image and no interstitial; otherwise an interstitial follows
        // unless ads are removed.
        if (EditActivity.isCalledForEdit(getIntent())) {
            returnToCaller();
        } else if (!AppPreferences.isAdsRemoved(this)) {
            showInterstitial();
        }
    }

    /**
     * A user who has not removed ads gets an interstitial once it has loaded; one that fails to
     * load shows nothing.
     */
    private void showInterstitial() {
        MultiFormatInterstitial interstitial = new MultiFormatInterstitial(this);
        interstitial.setAdListener(new InterstitialAdListener() {
            // show is called only from the loaded callback, after the ad has finished loading.
            @Override public void onAdLoaded() { interstitial.show(); }
            @Override public void onAdClosed() { }
            @Override public void onAdClicked() { }
            @Override public void onAdShown() { }
            @Override public void onAdFailed() { }
        });
        interstitial.asyncLoadNewBanner();
    }

    /**
     * Writes the saved image where the calling app asked (MediaStore.EXTRA_OUTPUT), or hands it
     * the saved image, and closes; EditActivity then returns outputUri to the caller.
     */
    private void returnToCaller() {
        // MediaStore.EXTRA_OUTPUT is where a caller asks for the result to be written; without it,
        // the caller gets the MediaStore Uri of the saved file.
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null) {
            EditActivity.outputUri = saveController.getMediaUri();
        } else {
            try (InputStream in = new FileInputStream(saveController.getSavedPath());
                    OutputStream out = getContentResolver().openOutputStream(output)) {
                BitmapUtils.copy(in, out);
                EditActivity.outputUri = output;
            } catch (IOException e) {
                // A failed copy is only logged; outputUri is not set here, and the editor still
                // closes.
                Logger.error("Cannot write " + output + ": " + e);
            }
        }
        finish();
    }

    @Override
    public void showSaveError(String detail, int width, int height) {
        Logger.error("Save failed at " + width + "x" + height + ": " + detail);
    }

    @Override
    public String getSaveDir() {
        return StorageUtils.getSaveDirectory().getAbsolutePath();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
