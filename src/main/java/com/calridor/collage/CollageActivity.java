/*
 * Runs the collage editor: onCreate inflates the layout, hooks the CollageView taps and a
 * four-entry tool menu into a ToolManager, then handleIntent reads the launch intent to start a
 * new collage, resume a CollageEditOperation, or add to or replace cells of a resumed one. Images
 * load asynchronously through LoadJob, and each callback binds them to the view's operation before
 * refreshCollage redraws the cells. Leaving the screen goes through explicit intents to
 * CollageSelectorActivity or CalridorExpressActivity that carry the current operation, and the
 * activity finishes after each launch. The replaceIndex field holds the target cell between
 * handleIntent and the asynchronous replace callback.
 */
package com.calridor.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calridor.express.Analytics;
import com.calridor.express.BaseActivity;
import com.calridor.express.CalridorExpressActivity;
import com.calridor.express.ScreenTracker;
import com.calridor.express.operation.CollageEditOperation;
import com.calridor.express.tools.Tool;
import com.calridor.express.tools.ToolManager;
import com.calridor.express.ui.menu.ToolMenuGroup;
import com.calridor.express.ui.menu.ToolMenuItem;
import com.calridor.express.ui.menu.ToolMenuOptions;
import com.calridor.template.Template;
import com.calridor.utilities.LoadJob;
import com.calridor.utilities.StorageUtils;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Collage editor activity.
 */
@SuppressLint("Registered")
public class CollageActivity extends BaseActivity
        implements Tool.Listener, ToolManager.Listener, LoadJob.Callback<CollageItemImage> {

    private ViewGroup container;
    private CollageView collageView;

    private ToolManager toolManager;
    private ToolMenuItem menuItem;
    /**
     * Stays 0 unless a "template" extra is present, in which case it becomes 1 and is passed to
     * the tool manager.
     */
    private int editMode = 0;
    /**
     * -1 means no replacement is pending; otherwise it is the cell index read from the replace
     * extra, and applyLoadedImages sets it back to -1 after use.
     */
    private int replaceIndex = -1;
    /**
     * Parsed from the "template" extra in onCreate. When non-null it is reapplied to the view
     * after each operation change and forwarded to the gallery when a cell image is picked.
     */
    private Template template;

    // ----------------------------------------------------------------------------------------
    // Activity Lifecycle
    // ----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (packageManager.hasSystemFeature("org.chromium.arc.device_management")) {
            // On ChromeOS ARC, leave the orientation unspecified
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // The layout is inflated without a parent and kept as container so that finish can detach
        // collageView from it.
        container = (ViewGroup) getLayoutInflater().inflate(R.layout.collage_main, null);
        setContentView(container);

        toolManager = new ToolManager();

        collageView = container.findViewById(R.id.collageView);
        collageView.setGestureListener(gestureListener);
        // A saved operation is applied first; handleIntent runs later in onCreate and can apply a
        // different one over it.
        if (savedInstanceState != null) {
            restoreOperation(savedInstanceState);
        }

        // The group is the menu root; each ToolMenuItem below becomes its child because the group
        // is passed as parent, and their order sets the tool indices.
        menuItem = new ToolMenuGroup(null, "collage_layout",
                                           getString(R.string.label_collage), "collage_layout", 0);
        // The tool bar's entries, at the indices that onActivityResultFlag handles.
        new ToolMenuItem(menuItem, "collage_close", getString(R.string.collage_tool_close), null);
        new ToolMenuItem(menuItem, "collage_layouts", getString(R.string.collage_tool_layout), null);
        new ToolMenuItem(menuItem, "collage_edit", getString(R.string.collage_tool_edit), null);
        new ToolMenuItem(menuItem, "collage_replace", getString(R.string.collage_tool_replace), null);

        toolManager.setToolListener(this);
        toolManager.setMenuListener(this);

        // When checkStorage returns true, the activity finishes before it reads the intent or
        // attaches the tool manager.
        if (CollageIntentHelper.checkStorage(this)) {
            finish();
            return;
        }

        // The template must be parsed before handleIntent, because that method applies it to the
        // view on the new-collage and resume paths.
        if (getIntent().hasExtra("template")) {
            template = Template.fromJson(getIntent().getStringExtra("template"));
            editMode = 1;
            toolManager.setEditMode(editMode);
            ScreenTracker.getInstance().trackScreen("Template_Editor", this);
        }
        handleIntent();

        // The tool manager is attached last, after the collage content is set, with layout type 0
        // and no item preselected (-1).
        ToolMenuOptions option = new ToolMenuOptions();
        option.layoutType = 0;
        option.selectedIndex = -1;
        toolManager.attach(container, null, menuItem, option, null);
    }

    /**
     * Back returns to the collage selector.
     */
    @Override
    public void onBackPressed() {
        // Back does not simply close the editor; it reopens the selector with the current collage
        // state.
        returnToSelector();
    }

    /**
     * Reopens the selector as ACTION_SEND_MULTIPLE. It passes the current operation under the
     * replace-operation key and the URI strings of the filled cells under the selected_uris key,
     * then finishes this activity.
     */
    private void returnToSelector() {
        Intent selectorIntent = new Intent(this, CollageSelectorActivity.class);
        selectorIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        CollageEditOperation operation = collageView.getOperation();
        selectorIntent.putExtra("com.calridor.express.extra.collage.replace.operation", operation);
        selectorIntent.putStringArrayListExtra(
                "com.calridor.collage.extra.selected_uris", collectSelectedUris(operation));
        startActivity(selectorIntent);
        finish();
    }

    private void clearCells() {
        collageView.setCellCount(0);
    }

    /**
     * The view is invalidated and then its cells are laid out, so it redraws using the current
     * operation.
     */
    private void refreshCollage() {
        collageView.invalidate();
        collageView.layoutCells();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The collage view recomputes its layout for the configuration that was delivered to this
        // activity.
        collageView.relayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listeners are cleared so that the tool manager no longer calls back into the
        // destroyed activity.
        toolManager.setToolListener(null);
        toolManager.setMenuListener(null);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The intent is replaced first because handleIntent reads getIntent(); without this, the
        // old intent would be handled again.
        setIntent(newIntent);
        handleIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is saved only when the view has an image list, under the same key that
        // restoreOperation reads.
        if (collageView.getImageList() != null) {
            outState.putParcelable("com.calridor.express.extra.collage.operation", toolManager.getOperation());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (getCurrentFocus() != null) {
            getCurrentFocus().toString();
        }
        // On key release while a RelativeLayout has focus, Enter clicks the tool manager's done
        // button and any other key clicks the focused view. The event still goes to the superclass
        // afterwards.
        if (event.getAction() == KeyEvent.ACTION_UP
                && getCurrentFocus() != null && getCurrentFocus() instanceof RelativeLayout) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                toolManager.getDoneButton().performClick();
            } else {
                getCurrentFocus().performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // After the superclass finish, collageView is removed from the container; the index check
        // skips removal when it is already detached.
        if (container.indexOfChild(collageView) != -1) {
            container.removeView(collageView);
        }
    }

    @Override
    public void openEditor() {
        if (template != null) {
            // The format always produces "Template_Default"; the template id is the event value.
            ScreenTracker.getInstance().trackEvent(String.format("Template_%s", "Default"), template.id);
        }

        Intent intent = new Intent(this, CalridorExpressActivity.class);

        // The operation is handed over through CollageIntentHelper rather than as an extra, and
        // only the cell count goes into the intent. That count is the size of the cell list, which
        // can hold null entries for empty cells: cells [a, null, b] give 3.
        CollageEditOperation operation = toolManager.getOperation();
        CollageIntentHelper.setPendingOperation(this, operation);
        intent.putExtra(
                "EXTRA_SAVE_IMAGE_NUMBER_OF_COLLAGE_CELLS",
                operation.getCellImages().size());

        intent.setAction("com.calridor.action.open.from.collage.finished");
        startActivity(intent);
        finish();
    }

    /**
     * Four cases, tried in order: an ACTION_SEND_MULTIPLE intent loads all EXTRA_STREAM URIs as a
     * new collage; an editing-operation extra is applied as is; EXTRA_STREAM without that action
     * starts a new collage or resumes a replace operation; anything else clears the cells. The
     * thumbnail stroke width is set first from a dimension resource.
     */
    protected void handleIntent() {
        CollageThumbView.setPaintStrokeWidth(
                getResources().getDimensionPixelSize(R.dimen.collage_thumbnail_stroke_width));

        Intent intent = getIntent();
        final Uri[] uris;
        boolean isSend = Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction());

        if (isSend) {
            // We came from intent

            ArrayList<Uri> inputUris =
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            // The list is copied into an array because LoadJob.load takes Uri[].
            uris = new Uri[inputUris.size()];

            for (int i = 0; i < inputUris.size(); ++i) {
                uris[i] = inputUris.get(i);
            }
            loadImages(uris);
        } else if (intent.getParcelableExtra(
                "com.calridor.express.extra.editing.collage.operation") != null) {
            // Resume from an editing collage operation
            CollageEditOperation operation = intent.getParcelableExtra(
                    "com.calridor.express.extra.editing.collage.operation");
            applyOperation(operation);
        } else if (intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {
            ArrayList<Uri> inputUris =
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

            uris = new Uri[inputUris.size()];

            for (int i = 0; i < inputUris.size(); ++i) {
                uris[i] = inputUris.get(i);
            }

            CollageEditOperation operation =
                    intent.getParcelableExtra("com.calridor.express.extra.collage.replace.operation");

            // With no replace operation this is a new collage. The template is applied after
            // loading starts, and the early return skips the replace-index logic, so replaceIndex
            // stays -1.
            if (operation == null) {
                // did not re-open an operation - this is a new collage
                if (uris.length != 0) {
                    loadImages(uris);
                } else {
                    // With no URIs the collage starts with zero cells and an empty image list.
                    collageView.setCellCount(0);
                    collageView.setAllImageList(new ArrayList<CollageItemImage>());
                }
                if (template != null) {
                    collageView.setCollageConfig(template.toCollageConfig());
                    collageView.setTemplate(template);
                }
                return;
            } else {
                // Resume existing collage
                applyOperation(operation);
            }

            // Outcomes: index -1 with URIs adds them to cells through addImagesToCells; a set
            // index with URIs loads them and puts the first image into that cell; no URIs leaves
            // only the resumed operation.
            replaceIndex = intent.getIntExtra("com.calridor.express.extra.collage.replace.index", -1);
            if (replaceIndex == -1 || uris.length == 0) {
                if (uris.length != 0) {
                    addImagesToCells(uris);
                }
            } else { // replacing an existing image
                loadImagesWithCallback(uris, new LoadJob.Callback<CollageItemImage>() {
                    @Override
                    public void onImagesLoaded(List<CollageItemImage> images) {
                        // The callback runs later, and applyLoadedImages resets replaceIndex, so a
                        // delivery after that reset changes nothing.
                        if (replaceIndex != -1) {
                            applyLoadedImages(images);
                            refreshCollage();
                        }
                    }
                });
            }
        } else {
            clearCells();
        }
    }

    /**
     * Returns the URIs of all filled cells
     */
    private ArrayList<String> collectSelectedUris(CollageEditOperation operation) {
        // Empty cells are skipped and cell order is kept: cells [a, null, b] give the URI strings
        // of a and b.
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 0; i < operation.getCellImages().size(); i++) {
            if (operation.getCellImages().get(i) != null) {
                uris.add(operation.getCellImages().get(i).getUri().toString());
            }
        }
        return uris;
    }

    private void openGalleryForCell(int index) {
        // The gallery opens in mode 1 with the current operation, the target cell index, the
        // template if set, and at most one preselected URI (the cell's current image). This
        // activity then finishes.
        Intent intent = new Intent(this, CollageSelectorActivity.class);
        intent.putExtra("com.calridor.express.extra.collage.gallery.mode", 1);
        intent.putExtra("com.calridor.express.extra.collage.replace.operation", collageView.getOperation());
        intent.putExtra("com.calridor.express.extra.collage.replace.index", index);
        if (template != null) {
            intent.putExtra("template", template.toString());
        }
        intent.putStringArrayListExtra(
                "com.calridor.collage.extra.selected_uris",
                getSelectedUrisForCell(collageView.getOperation(), index));
        startActivity(intent);
        finish();
    }

    private void restoreOperation(Bundle savedInstanceState) {
        // The key matches onSaveInstanceState; when it is absent, nothing is applied.
        CollageEditOperation operation = savedInstanceState.getParcelable(
                "com.calridor.express.extra.collage.operation");
        if (operation != null) {
            applyOperation(operation);
        }
    }

    /*
    * Logic functions
    */

    private void openEditorForCell(int cellIndex) {
        // The editor opens in editing mode 1 with the whole operation and the cell index. The
        // operation key is the same one that handleIntent's second branch reads.
        Intent intent = new Intent(this, CalridorExpressActivity.class);
        intent.putExtra("com.calridor.express.extra.editing.mode", 1);
        intent.putExtra("com.calridor.express.extra.editing.collage.operation",
                collageView.getOperation());
        intent.putExtra("com.calridor.express.extra.editing.collage.index", cellIndex);
        startActivity(intent);
        finish();
    }

    private void applyOperation(CollageEditOperation operation) {
        // The operation is attached and prepared before the view takes it, and the cells are laid
        // out afterwards. A non-null template is reapplied on every call, including the replace
        // path.
        operation.attach(this);
        operation.prepare();
        collageView.setCollageOperation(operation);

        collageView.layoutCells();
        if (template != null) {
            collageView.setTemplate(template);
        }
    }

    private ArrayList<String>
            getSelectedUrisForCell(CollageEditOperation operation, int cellIndex) {
        // An out-of-range index or an empty cell gives an empty list; index 5 with 4 cells returns
        // [].
        ArrayList<String> uris = new ArrayList<>();
        if (cellIndex >= 0 && cellIndex < operation.getCellImages().size()
             && operation.getCellImages().get(cellIndex) != null) {
            uris.add(operation.getCellImages().get(cellIndex).getUri().toString());
        }
        return uris;
    }

    private void addImagesToCells(final Uri[] uris) {
        // The cell count becomes the number of URIs, so 3 URIs give 3 cells. planUris returns the
        // URIs that still need loading; only those are loaded, and bindImages then gets the loaded
        // images together with the full original array.
        collageView.setCellCount(uris.length);

        CollageEditOperation operation = collageView.getOperation();
        ArrayList<Uri> unusedUris = operation.planUris(uris);

        if (unusedUris.size() > 0) {
            Uri[] immediateUsedUris = new Uri[unusedUris.size()];

            unusedUris.toArray(immediateUsedUris);

            loadImagesWithCallback(immediateUsedUris, new LoadJob.Callback<CollageItemImage>() {
                @Override
                public void onImagesLoaded(List<CollageItemImage> images) {
                    bindImages(images, uris);

                    refreshCollage();
                }
            });
        } else {
            // When nothing needs loading, the view is only refreshed.
            refreshCollage();
        }
    }

    // ----------------------------------------------------------------------------------------
    // Tool Flow
    // ----------------------------------------------------------------------------------------

    @Override
    public void onActivityResultFlag(boolean success) {
        // The active tool index follows the menu order built in onCreate: 0 closes the editor
        // after clearing the storage cache, 2 edits the active cell, and 3 replaces the active
        // cell's image. Index 1 and any other index do nothing here, and an active cell of -1
        // means no cell is selected.
        switch (toolManager.getActiveToolIndex()) {
            case 0:
                StorageUtils.clearCache();
                finish();
                break;
            case 2:
                if (collageView.getActiveCell() != -1) {
                    openEditorForCell(collageView.getActiveCell());
                }
                break;
            case 3:
                if (collageView.getActiveCell() != -1) {
                    openGalleryForCell(collageView.getActiveCell());
                }
                break;

            default:
        }
    }

    // ----------------------------------------------------------------------------------------
    // Load Job
    // ----------------------------------------------------------------------------------------

    private void applyLoadedImages(List<CollageItemImage> images) {
        // Only the first loaded image is used. A null or empty list leaves the cell unchanged, but
        // the operation is still reapplied and replaceIndex is reset.
        if (images != null && images.size() > 0) {
            collageView.getOperation().setCellImage(replaceIndex, images.get(0));
        }
        applyOperation(collageView.getOperation());
        replaceIndex = -1;
    }

    private void loadImagesWithCallback(Uri[] uris, LoadJob.Callback<CollageItemImage> callback) {
        // The factory builds one CollageItemImage per URI, and the callback is set before load so
        // the results reach it.
        LoadJob<CollageItemImage> job =
                new LoadJob<>(this, new LoadJob.Factory<CollageItemImage>() {
                    @Override
                    public CollageItemImage create(Context context, Uri uri) {
                        return new CollageItemImage(context, uri);
                    }
                });

        job.setCallback(callback);

        job.load(uris);
    }

    private void loadImages(Uri[] uris) {
        // The cell count is set to the number of URIs before loading; this activity's
        // onImagesLoaded receives the results.
        collageView.setCellCount(uris.length);
        loadImagesWithCallback(uris, this);
    }

    // Success
    @Override
    public void onImagesLoaded(List<CollageItemImage> images) {
        if (images != null) {
            for (CollageItemImage image : images) {
                if (image == null) {
                    break;
                }
            }
        }

        // Storage is checked again when loading completes; if checkStorage returns true, the
        // activity finishes without binding the images.
        if (CollageIntentHelper.checkStorage(this)) {
            // Exit immediately.
            finish();
            return;
        }

        // Bind the images.
        collageView.setAllImageList(images);
        refreshCollage();

        // Send analytics, one event per image.
        for (int i = 0; i < images.size(); ++i) {
            Analytics.trackOpenImage("collage", null, null);
        }
    }

    @Override
    public void onEmpty() {
    }

    private void bindImages(List<CollageItemImage> images, Uri[] uris) {
        // The operation gets the loaded images first, then the full URI array with the flag set to
        // true.
        collageView.getOperation().setImages(images);
        collageView.getOperation().setUris(uris, true);
    }

    /**
     * Only a confirmed single tap, one not followed by a second tap, opens the gallery, and only
     * for an empty cell; taps on filled cells or outside any cell do nothing. Both handlers return
     * true to consume the event, and a double tap is consumed with no action.
     */
    private final GestureDetector.OnGestureListener
            gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            int cellIndex = collageView.hitTest(x, y);
            if (cellIndex != -1) {
                if (collageView.getImageAt(cellIndex) == null) {
                    openGalleryForCell(cellIndex);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    };
}
