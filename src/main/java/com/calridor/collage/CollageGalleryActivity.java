/*
 * Lets the user pick images from the device's external MediaStore, grouped by folder (bucket), and
 * hands back their content URIs. On create it reads every image newest first and groups the rows
 * into per-bucket lists. It then sizes tiles from the screen, warms the shared ThumbnailLoader
 * cache and builds the views. A folder ListView chooses which bucket the thumbnail GridView shows.
 * Tapping a grid cell appends the image to a horizontal strip of selected tiles, each with a
 * delete badge, and mirrors the selection into the launching Intent. Limits, labels and delivery
 * come from protected hooks, and a ContentObserver appends images added while the screen is open.
 */
package com.calridor.collage;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calridor.framework.ThumbnailLoader;
import com.calridor.utilities.DebugLog;
import com.calridor.utilities.Logger;
import com.calridor.utilities.MessageUtils;
import com.calridor.widget.ValueTextView;
import app.core.R;
import packs.ImageHolder;
import app.font.asset.ThumbnailSource;
import app.core.error.ExceptionFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollageGalleryActivity extends Activity {

    private static String idColumn = MediaStore.Images.ImageColumns._ID;
    private static String orientationColumn = MediaStore.Images.ImageColumns.ORIENTATION;
    private static String dateAddedColumn = MediaStore.Images.ImageColumns.DATE_ADDED;
    private static String bucketIdColumn = MediaStore.Images.ImageColumns.BUCKET_ID;
    private static String bucketNameColumn = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
    /**
     * The column order is relied on: parseFolders and its helpers read by index, 0 id, 1
     * orientation, 2 date added, 3 bucket id, 4 bucket name.
     */
    private static String[] projection = new String[]{
            idColumn,
            orientationColumn,
            dateAddedColumn,
            bucketIdColumn,
            bucketNameColumn
    };
    /**
     * With these values preloadCount is 2 * 6 = 12 images of a folder, and preloadRange covers
     * folders up to index 6.
     */
    private static int pagesPerSide = 2;
    private static int preloadWindow = 6;
    private static int preloadRange = preloadWindow;
    private static int preloadCount = pagesPerSide * preloadRange;

    // Configurable items
    static public float widthScale = 0.9f;
    /**
     * Tile height is width * 0.75; addSelectedItem uses the inverse, width = height / 0.75, for
     * strip tiles.
     */
    static public float aspectScale = 0.75f;

    /**
     * Set by updateGridLayout to 2 in portrait or 3 in landscape, and also used as the folder
     * list's layout weight.
     */
    private int gridColumns;

    /**
     * Folder cover tiles other than the selected one are drawn at 80% of the tile size by
     * setTileSize.
     */
    private static float unselectedScale = 0.8f;
    private static int portraitColumns = 2;
    private static int landscapeColumns = 3;

    private static int selectedTextColor = Color.argb(255, 255, 255, 255);
    private static int disabledTextColor = Color.GRAY;
    /**
     * Loaded lazily by the first addSelectedItem call and then shared by every instance of this
     * class.
     */
    static private Drawable deleteDrawable = null;

    /**
     * Defaults only; computeTileSizes overwrites both from the display, and being static the
     * public getters report the last computed size.
     */
    private static int thumbHeight = 50;
    private static int thumbWidth = 50;

    private GridView thumbnailGrid;
    private ListView folderList;

    private ThumbnailAdapter thumbnailAdapter;
    private FolderAdapter folderAdapter;
    protected ValueTextView goButton;

    private LinearLayout selectedContainer;
    /**
     * Kept index-aligned with the child views of selectedContainer; removeSelectedAt removes the
     * same index from both.
     */
    private final List<GalleryImage> selectedItems = new ArrayList<GalleryImage>();
    /**
     * Folder order is the order buckets first appear in the date-descending cursor, so the folder
     * with the newest image comes first.
     */
    private final List<FolderEntry> folders = new ArrayList<FolderEntry>();
    private final HashMap<String, List<GalleryImage>> folderImages = new HashMap<String, List<GalleryImage>>();
    /**
     * Filled only when the intent carried preselected URIs, and emptied again at the end of
     * restoreSelection.
     */
    private final HashMap<Long, GalleryImage> imagesById = new HashMap<Long, GalleryImage>();
    /**
     * Index into folders of the bucket the grid shows.
     */
    private int selectedFolder = 0;
    /**
     * Value 1 makes addSelected replace any earlier pick and enables Go only with exactly one
     * tile; any other value allows a multi-pick of at least getMinSelection.
     */
    private int galleryMode = 0;

    /**
     * Set only while addSelected modifies the selection; addSelected and submitSelection return
     * early while it is set.
     */
    private boolean busy = false;
    private boolean hasPreselected = false;
    /**
     * Newest DATE_ADDED seen so far; later scans use it to skip rows already loaded.
     */
    private long latestDate = 0;

    /**
     * A content URI yields its trailing numeric id, e.g. .../images/media/42 gives 42, or -1 when
     * that segment is not numeric; any other scheme is treated as a file path and looked up by its
     * DATA column.
     */
    static private long getImageId(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme.equals("content")) {
            long id;
            try {
                id = ContentUris.parseId(uri);
            } catch (Exception e) {
                id = -1;
            }
            return id;
        }

        File file = new File(uri.getPath());
        return getImageIdFromFile(context, file);
    }

    /**
     * Returns the _ID of the first row whose path matches, or -1 when the query gives no cursor or
     * no rows.
     */
    private static long getImageIdFromFile(Context context, File file) {
        long id = -1;

        Cursor cur = queryByFile(context, file, new String[]{idColumn});
        if (cur != null) {
            if (cur.moveToFirst()) {
                id = cur.getLong(cur.getColumnIndex(idColumn));
            }
            cur.close();
        }

        return id;
    }

    /**
     * Returns the bucket id of the first matching row, or "" when nothing matches; a failing
     * content query is logged and treated as no row.
     */
    private static String getBucketIdFromUri(Context context, Uri uri) {
        String[] projection = new String[]{
                bucketIdColumn
        };

        Cursor cur = null;
        String scheme = uri.getScheme();
        if (scheme.equals("content")) {
            try {
                cur = context
                        .getContentResolver()
                        .query(uri,
                                projection,
                                null,
                                null,
                                null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            File file = new File(uri.getPath());
            cur = queryByFile(context, file, projection);
        }

        String bucketId = "";
        if (cur != null) {
            if (cur.moveToFirst()) {
                bucketId = getBucketId(cur);
            }
            cur.close();
        }

        return bucketId;
    }

    /**
     * Matches the absolute path exactly against MediaStore's DATA column in the external images
     * table.
     */
    private static Cursor queryByFile(Context context, File file, String[] projection) {
        String path = file.getAbsolutePath();

        return context.getContentResolver().query(
                Media.EXTERNAL_CONTENT_URI,
                projection,
                Media.DATA + "=? ",
                new String[]{path},
                null
        );
    }

    /**
     * The cursor must already sit on a row that includes the bucket id column.
     */
    private static String getBucketId(Cursor cur) {
        if (cur == null) {
            return "";
        } else {
            return cur.getString(cur.getColumnIndex(bucketIdColumn));
        }
    }

    /**
     * Holds only the bucket id and name; the bucket's images live in the outer folderImages map,
     * so an entry sees images appended later.
     */
    private class FolderEntry {
        private final String bucketId;
        private final String bucketName;

        public FolderEntry(String bucketId, long imageId, String bucketName) {
            this.bucketId = bucketId;
            this.bucketName = bucketName;
        }

        public String getBucketId() {
            return bucketId;
        }

        public String getBucketName() {
            return bucketName;
        }

        /**
         * Returns element 0 of the bucket's list, which is its newest image from the initial load,
         * since later scans append at the end.
         */
        public GalleryImage getFirstImage() {
            if (folderImages == null) {
                return null;
            }

            List<GalleryImage> galleryImages = folderImages.get(getBucketId());

            if (folderImages.size() < 1) {
                return null;
            }

            return galleryImages.get(0);
        }
    }

    /**
     * One thumbnail holder is built per image from its content URI and orientation and reused by
     * the grid, the folder cover and the selected strip.
     */
    public class GalleryImage {
        private final long imageId;
        private final int orientation;
        private final ImageHolder thumbnail;

        public GalleryImage(long imageId, int orientation) {
            this.imageId = imageId;
            this.orientation = orientation;

            ThumbnailSource source = new ThumbnailSource(imageId, getUri(), orientation);
            thumbnail = new ImageHolder(source);
        }

        public ImageHolder getThumbnail() {
            return thumbnail;
        }

        /**
         * Built from the id alone, e.g. id 42 gives EXTERNAL_CONTENT_URI followed by "/42".
         */
        public Uri getUri() {
            return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, Long.toString(imageId));
        }
    }

    /**
     * the adapter showing a thumbnail grid. Contents are defined by the
     * selected folder.
     */
    private class ThumbnailAdapter extends BaseAdapter {

        /**
         * Returns 0 when selectedFolder is past the end of folders, e.g. when no folders were
         * loaded.
         */
        @Override
        public int getCount() {
            if (folders.size() <= selectedFolder) {
                return 0;
            }

            FolderEntry folderEntry = folders.get(selectedFolder);

            return folderImages.get(folderEntry.getBucketId()).size();
        }

        /**
         * The item is just its position; the click listener looks the image up itself from the
         * selected folder.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * New cells get fixed layout params and CENTER_CROP. Recycled cells swap in the new
         * thumbnail and reset their size, because computeTileSizes may have changed the tile size
         * since the view was made. The cast assumes recycled views came from createThumbnailView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;

            FolderEntry folderEntry = folders.get(selectedFolder);
            GalleryImage galleryImage = folderImages.get(folderEntry.getBucketId()).get(position);

            if (convertView == null) { // if it's not recycled, initialize some
                // attributes
                imageView = createThumbnailView(galleryImage.getThumbnail());
                imageView.setLayoutParams(new GridView.LayoutParams(thumbWidth,
                        thumbHeight));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                SelectedThumbView thumbView = asThumbnailView(convertView);
                thumbView.setThumbnailObject(galleryImage.getThumbnail());

                imageView = thumbView;
                imageView.getLayoutParams().height = thumbHeight;
                imageView.getLayoutParams().width = thumbWidth;
            }

            return imageView;
        }
    }

    public class FolderAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        /**
         * Gets the inflater once from the activity's system services.
         */
        public FolderAdapter(Activity activity) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The selected folder's cover is drawn at full tile size and the others at unselectedScale.
         * The selected row's view is remembered so a later click can shrink it again. The label
         * reads "name(count)".
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View textLayout;
            if (convertView == null) {

                // Inflated without a parent; the image child's params must be LinearLayout params
                // for setTileSize to cast them.
                textLayout = inflater.inflate(R.layout.collage_folder_item, null);

            } else {
                textLayout = convertView;
            }

            TextView textView = textLayout.findViewById(R.id.text);
            SelectedThumbView imageView = textLayout.findViewById(R.id.image);

            FolderEntry folderEntry = folders.get(position);

            if (folderEntry != null) {
                String name = folderEntry.getBucketName();

                GalleryImage firstImage = folderEntry.getFirstImage();

                imageView.setThumbnailObject(firstImage.getThumbnail());

                imageView.setScaleType(ImageView.ScaleType.MATRIX);

                // Also runs for recycled rows, so a row that was the selected folder is shrunk
                // back when reused for another folder.
                setTileSize(imageView, position == selectedFolder);
                if (position == selectedFolder) {
                    selectedFolderView = textLayout;
                }
                textView.setText(name + "(" + Integer.toString(folderImages.get(folderEntry.getBucketId()).size()) + ")");
            } else {
                return null;
            }

            return textLayout;
        }

    }

    /**
     * Refuses a new pick once the strip already holds getMaxSelection tiles, e.g. with a max of 9
     * and 9 tiles it shows the hint and adds nothing. The hint is passed through String.format
     * with the max, so it should carry a matching format specifier.
     */
    final AdapterView.OnItemClickListener thumbnailClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                long id) {
            FolderEntry folderEntry = folders.get(selectedFolder);
            GalleryImage galleryImage = folderImages.get(folderEntry.getBucketId()).get(pos);

            SelectedThumbView imageView = asThumbnailView(view);
            if (imageView == null) {
                return;
            }

            int maxSelection = getMaxSelection();

            if (selectedContainer.getChildCount() >= maxSelection) {
                MessageUtils.showMessage(CollageGalleryActivity.this, String.format(getSelectionHint(CollageGalleryActivity.this), maxSelection));
                return;
            }

            ImageHolder thumbImageObject = imageView.getThumbnailObject();

            addSelected(galleryImage, thumbImageObject);
            updateSelectionUi();
            // Delay 0 still posts, so the scroll runs after the new tile is laid out and brings it
            // into view.
            scrollSelectedBy(0);
        }
    };

    @Override
    public void onBackPressed() {
        // In mode 1, backing out first delivers an empty URI list to onSelectionDone.
        if (galleryMode == 1) {
            selectedItems.clear();
            finishWithUris(new ArrayList<Uri>());
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes tile sizes and grid columns for the new screen shape, then scrolls the strip
        // after 100 ms so its new layout has settled.
        super.onConfigurationChanged(newConfig);
        updateGridLayout();
        scrollSelectedBy(100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the device reports this system feature, the orientation is left to the system.
        if (getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        super.onCreate(savedInstanceState);

        // Checked before any query or view work, so a finishing instance does none of it.
        if (shouldFinish(this)) {
            finish();
            return;
        }

        // Clear pre-loaded pictures
        clearImageCache();

        thumbnailAdapter = new ThumbnailAdapter();
        folderAdapter = new FolderAdapter(this);

        // Only the value 1 changes the mode; any other value keeps the default 0.
        int mode = getIntent().getIntExtra("com.calridor.express.extra.collage.gallery.mode", 0);

        if (mode == 1) {
            galleryMode = 1;
        }

        // loadFolders returns the number of image rows, so 0 means the query failed or there are
        // no images.
        if (loadFolders() == 0) {
            MessageUtils.showMessage(this, getErrorMessage(this));
            finish();
        }

        // If user has previously chosen images, show them
        selectedFolder = preselectedFolderIndex();

        // Tile sizes must exist before preloading, because cacheImage requests thumbnails at
        // thumbWidth by thumbHeight.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        computeTileSizes(metrics.widthPixels, metrics.heightPixels);

        preloadInitial();

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.collage_gallery);

        selectedContainer = findViewById(R.id.selected_container);
        selectedContainer.setFocusable(false);

        // Must run before setupGoButton, whose updateGridLayout reads folderList's layout params.
        setupFolderList();
        setupGoButton();

        setSelectedFolder(selectedFolder);
        // Needs imagesById from loadFolders and the strip and button from the setup calls above.
        restoreSelection();
        scrollSelectedBy(100);

        // Registered after the initial load, so the first onChange compares against the latestDate
        // set by that load.
        registerObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the shared thumbnail cache and the media observer.
        clearImageCache();
        unregisterObserver();
    }

    /**
     * Plain cast: a view of another type throws ClassCastException, and null comes back as null.
     */
    @SuppressWarnings({"unchecked", "NullableProblems"})
    private SelectedThumbView asThumbnailView(View view) {
        return (SelectedThumbView) view;
    }

    public static int getThumbHeight() {
        return thumbHeight;
    }

    public static int getThumbWidth() {
        return thumbWidth;
    }

    /**
     * Example, a 1080x1920 portrait screen: 3 columns gives 360, times 0.9 gives width 324 and
     * height 243; a 1920x1080 landscape screen uses 4 columns, giving 432 by 324. This column
     * count only sizes tiles and is separate from the grid's 2 or 3 columns.
     */
    private static void computeTileSizes(int displayWidth, int displayHeight) {
        final int numberOfColumns = displayWidth < displayHeight ? 3 : 4;

        thumbWidth = displayWidth / numberOfColumns;
        thumbWidth = (int) (thumbWidth * widthScale);
        thumbHeight = (int) (thumbWidth * aspectScale);
    }

    /**
     * folderList must already be set and sit inside a LinearLayout. Its weight is set to the
     * column count, so the list and grid share the row in that proportion.
     */
    private void updateGridLayout() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) folderList.getLayoutParams();

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;

        computeTileSizes(screenWidth, screenHeight);

        gridColumns = portraitColumns;

        if (screenWidth > screenHeight) {
            gridColumns = landscapeColumns;
        }

        params.weight = gridColumns;

        thumbnailGrid.setNumColumns(gridColumns);
    }

    private void registerObserver() {
        getContentResolver().registerContentObserver(Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    private void unregisterObserver() {
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    /**
     * The Handler is created while the activity is constructed, on the main thread, so onChange
     * and the refresh run there.
     */
    private final ContentObserver mediaObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshOnMediaChange();
        }
    };

    /**
     * Rereads the whole table, but parseFolders only appends rows newer than latestDate. When any
     * were added, the folder list is refreshed after one second.
     */
    private void refreshOnMediaChange() {
        Cursor cursor = queryImages();
        if (cursor == null) {
            return;
        }

        int insertedCount = parseFolders(cursor, false);
        cursor.close();

        if (insertedCount > 0) {
            // postpone notifyDataSetChanged for 1s
            folderList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    folderAdapter.notifyDataSetChanged();
                }
            }, 1000);
        }
    }

    /**
     * Queues the first 12 images of the selected folder, then the cover images of folders 0 to 6.
     */
    private void preloadInitial() {
        preloadImages(selectedFolder, 0, preloadCount - 1);
        preloadFolderRange(0, preloadRange);
    }

    /**
     * Loops image index outermost, so image 0 of every folder in the range is queued before image
     * 1 of any. Example, from 1 to 6: image 0 of folders 1..6, then image 1 of each, up to image
     * 11. Cover images for the range are queued last.
     */
    private void preloadRange(int from, int to) {
        // preload for thumbnail
        for (int i = 0; i < preloadCount; ++i) {
            for (int k = from; k <= to; ++k) {
                preloadImages(k, i, i);
            }
        }

        // preload for list
        preloadFolderRange(from, to);
    }

    /**
     * Called when scrolling stops, for the folders now on screen.
     */
    private void loadVisibleRange() {
        preloadRange(folderList.getFirstVisiblePosition(), folderList.getLastVisiblePosition());
    }

    /**
     * Full 12-image preload for folders 1 to 6, then only covers for the folders from 7 to the
     * last.
     */
    private void preloadFolders() {
        preloadRange(1, preloadRange);
        int rangeStart = preloadRange + 1;
        preloadFolderRange(rangeStart, folders.size() - 1);
    }

    /**
     * The end is clipped to the last folder, and a start past the end does nothing.
     */
    private void preloadFolderRange(int from, int to) {
        if (folders == null) {
            return;
        }

        for (int i = from; i <= to && i < folders.size(); ++i) {
            FolderEntry entry = folders.get(i);
            if (entry == null) {
                continue;
            }

            cacheImage(entry.getFirstImage());
        }
    }

    /**
     * Out-of-range folder indexes are ignored and the image range is clamped, e.g. 0..11 on a
     * 5-image folder requests images 0..4.
     */
    private void preloadImages(int folderIndex, int from, int to) {
        if (folderIndex < 0 || folderIndex >= folders.size()) {
            return;
        }

        FolderEntry entry = folders.get(folderIndex);
        if (entry == null) {
            return;
        }

        List<GalleryImage> galleryImages = folderImages.get(entry.getBucketId());
        if (galleryImages == null) {
            return;
        }

        int start = Math.max(from, 0);
        int end = Math.min(to, galleryImages.size() - 1);
        for (int i = start; i <= end; ++i) {
            GalleryImage galleryImage = galleryImages.get(i);
            if (galleryImage == null) {
                continue;
            }

            cacheImage(galleryImage);
        }
    }

    /**
     * Requests at the current tile size; a size change after this requests at the new size.
     */
    private void cacheImage(GalleryImage image) {
        ThumbnailLoader.getInstance().requestThumbnail(image.getThumbnail(), thumbWidth, thumbHeight, false, false);
    }

    private void clearImageCache() {
        ThumbnailLoader.getInstance().clearCache();
    }

    /**
     * Position 0 is already at the top, so only later folders need scrolling into view.
     */
    private void scrollToSelectedFolder() {
        if (selectedFolder != 0) {
            folderList.setSelection(selectedFolder);
        }
    }

    private void setupFolderList() {        // folder list
        folderList = ((ListView) findViewById(R.id.list));
        folderList.setAdapter(folderAdapter);
        scrollToSelectedFolder();
        preloadFolders();
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the folder already shown does nothing.
                if (position == selectedFolder) {
                    return;
                }

                // Shrinks the previously enlarged cover, which may be null before any selected row
                // was drawn.
                if (selectedFolderView != null) {
                    setTileSize(selectedFolderView, false);
                }
                setTileSize(view, true);
                selectedFolderView = view;

                setSelectedFolder(position);
            }

        });
        folderList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int previousFirstItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                // When scrolling stops, the visible folders get their covers and first 12 images
                // queued.
                if (state == SCROLL_STATE_IDLE) {
                    loadVisibleRange();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // onScroll fires on every pixel; work is done only when the first visible row
                // changes.
                if (previousFirstItem == firstVisibleItem) {
                    return;
                }

                boolean isScrollDown = firstVisibleItem > previousFirstItem
                        || firstVisibleItem >= previousFirstItem;
                previousFirstItem = firstVisibleItem;
                int rangeBegin;
                int rangeEnd;

                // Scrolling down queues covers for the next screenful, e.g. first 10, 5 visible,
                // 40 total gives 15..20; scrolling up from 10 to 4 gives max(4 - 10, 0) = 0
                // through 4.
                if (isScrollDown) {
                    rangeBegin = firstVisibleItem + visibleItemCount;
                    rangeEnd = Math.min(firstVisibleItem + visibleItemCount * 2, totalItemCount - 1);
                } else {
                    rangeBegin = Math.max(firstVisibleItem - visibleItemCount * 2, 0);
                    rangeEnd = firstVisibleItem;
                }

                preloadFolderRange(rangeBegin, rangeEnd);
            }
        });
    }

    /**
     * Wires the thumbnail grid as well as the Go button. The button starts disabled and is enabled
     * by updateSelectionUi once the selection meets the mode's rule.
     */
    private void setupGoButton() {
        thumbnailGrid = findViewById(R.id.thumbnails);
        thumbnailGrid.setAdapter(thumbnailAdapter);
        thumbnailGrid.setOnItemClickListener(thumbnailClickListener);

        updateGridLayout();

        goButton = ((ValueTextView) findViewById(R.id.go_to_collage));
        goButton.setFocusable(true);
        goButton.setBackgroundResource(R.drawable.ripple_bg);
        goButton.setLabel(getGoLabel(this));

        setGoEnabled(false);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled check is repeated here before any submission.
                if (v.isEnabled()) {
                    submitSelection();
                }
            }
        });

        goButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumes long presses with no action.
                return true;
            }
        });
    }

    private void submitSelection() {
        if (busy) {
            return;
        }

        // An empty selection never submits in any mode.
        int size = selectedItems.size();
        if (size == 0) {
            return;
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();
        int numSelected = selectedItems.size();
        for (int i = 0; i < numSelected; i++) {
            uris.add(selectedItems.get(i).getUri());
        }

        int mode = getIntent().getIntExtra("com.calridor.express.extra.collage.gallery.mode", 0);
        // In mode 1 any non-empty selection is delivered; the minimum count below applies only to
        // other modes.
        if (mode == 1) {
            finishWithUris(uris);
            return;
        }

        // With the default minimum of 2, a single pick does not submit.
        if (size < getMinSelection()) {
            return;
        }

        finishWithUris(uris);
    }

    private void finishWithUris(ArrayList<Uri> uris) {
        // onSelectionDone runs before finish so the hook can act while the activity is still
        // alive.
        onSelectionDone(uris);
        finish();
    }

    // The following are provided by subclasses
    protected void onSelectionDone(ArrayList<Uri> uris) {
        // This base version throws NullPointerException, as do the other hooks below that throw
        // null, so a subclass must override each one this activity calls.
        throw null;
    }

    /**
     * Writes the current selection into this activity's own intent under the key that loadFolders,
     * preselectedFolderIndex and restoreSelection read back.
     */
    public void saveSelectionToIntent() {
        ArrayList<String> selectedUris = new ArrayList<String>();

        int selectedImageCount = selectedItems.size();
        for (int i = 0; i < selectedImageCount; ++i) {
            selectedUris.add(selectedItems.get(i).getUri().toString());
        }

        Intent intent = getIntent();
        intent.putStringArrayListExtra("com.calridor.collage.extra.selected_uris", selectedUris);
    }

    /**
     * Minimum picks for non-mode-1 submission; subclasses may override.
     */
    protected int getMinSelection() {
        return 2;
    }

    protected int getMaxSelection() {
        throw null;
    }

    protected String getGoLabel(Context context) {
        throw null;
    }

    protected String getSelectionHint(Context context) {
        throw null;
    }

    protected String getErrorMessage(Context context) {
        throw null;
    }

    protected boolean shouldFinish(Context context) {
        throw null;
    }

    private void updateSelectionUi() {
        // The count comes from the strip's child views, not from selectedItems.
        goButton.setValue(selectedContainer.getChildCount(), false);
        // Example, mode 0 with minimum 2: one tile leaves Go disabled, two enable it; in mode 1
        // only exactly one tile enables it.
        boolean enabled =
                galleryMode == 1 ? selectedContainer.getChildCount() == 1 : selectedContainer.getChildCount() >= getMinSelection();
        setGoEnabled(enabled);
        goButton.invalidate();
    }

    private void setSelectedFolder(int position) {
        selectedFolder = position;
        // Makes the grid re-query getCount and getView for the new folder.
        thumbnailAdapter.notifyDataSetChanged();
    }

    private void addSelected(GalleryImage image, ImageHolder object) {
        if (busy) {
            return;
        }
        // Set around the list and view changes so a reentrant call is dropped instead of
        // interleaving with them.
        busy = true;
        if (galleryMode == 1) {
            // In mode 1 a new pick replaces the previous one in both the list and the strip.
            selectedItems.clear();
            selectedContainer.removeAllViews();
        }
        selectedItems.add(image);
        addSelectedItem(createSelectedView(object));
        busy = false;
        // Runs after busy is cleared, so the intent always reflects the finished change.
        saveSelectionToIntent();
    }

    private SelectedThumbView createThumbnailView(ImageHolder thumbImageObject) {
        // Grid cells use GridThumbView, which is assignable to SelectedThumbView, so
        // asThumbnailView can cast them.
        SelectedThumbView view = new GridThumbView(this);
        view.setThumbnailObject(thumbImageObject);
        return view;
    }

    private SelectedThumbView createSelectedView(ImageHolder thumbImageObject) {
        SelectedThumbView view = new SelectedThumbView(this);
        view.setThumbnailObject(thumbImageObject);
        return view;
    }

    private void scrollSelectedBy(long delay) {
        final HorizontalScrollView scrollView = findViewById(R.id.selectedImageScrollView);
        scrollView.setFocusable(false);
        // Runs after findViewById, so a layout without this view stops here.
        if (scrollView == null) {
            return;
        }

        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolling by the whole strip width reaches its end, since HorizontalScrollView
                // clamps the offset.
                scrollView.scrollBy(selectedContainer.getWidth(), 0);
            }
        }, delay);
    }

    View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int delPosition = -1;
            for (int i = 0; i < selectedContainer.getChildCount(); i++) {
                // The delete icon's parent is the FrameLayout wrapper that addSelectedItem placed
                // in the strip, so matching it gives the tile's index.
                if (selectedContainer.getChildAt(i) == v.getParent()) {
                    delPosition = i;
                    break;
                }
            }

            if (delPosition == -1) {
                return;
            }

            removeSelectedAt(delPosition);
            updateSelectionUi();
        }
    };

    /**
     * The size checks make an out-of-range index a no-op for whichever list is shorter.
     */
    private void removeSelectedAt(int position) {
        // Remove from records
        if (selectedItems.size() > position) {
            selectedItems.remove(position);
        }

        // Remove from view
        if (selectedContainer.getChildCount() > position) {
            selectedContainer.removeViewAt(position);
        }
        selectedContainer.requestLayout();

        // Keeps the intent in step with the removal.
        saveSelectionToIntent();
    }

    private void addSelectedItem(ImageView view) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout thumbnailEx = new FrameLayout(this);
        int thumbnailHeight = getResources().getDimensionPixelSize(
                R.dimen.collage_gallery_normal_tile_height);
        // Example: a 120 px tile height gives a width of 120 / 0.75 = 160 px.
        int thumbnailWidth = (int) (thumbnailHeight / aspectScale);

        final ImageView deleteIcon = new ImageView(this);
        deleteIcon.setOnClickListener(removeClickListener);

        if (null == deleteDrawable) {
            deleteDrawable = getResources().getDrawable(
                    R.drawable.clg_gallery_delete);
        }
        deleteIcon.setImageDrawable(deleteDrawable);
        // Offsetting the image by half the badge's size makes the badge overlap its top-left
        // corner, e.g. a 48x48 badge gives 24 px margins.
        final int topMargin = (deleteDrawable.getIntrinsicHeight() / 2);
        final int leftMargin = (deleteDrawable.getIntrinsicWidth() / 2);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                thumbnailWidth, thumbnailHeight);
        frameLayoutParams.topMargin = topMargin;
        frameLayoutParams.leftMargin = leftMargin;
        frameLayoutParams.gravity = Gravity.BOTTOM;
        view.setLayoutParams(frameLayoutParams);
        thumbnailEx.addView(view);

        FrameLayout.LayoutParams deleteButtonlayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        deleteButtonlayoutParams.gravity = Gravity.TOP;
        thumbnailEx.addView(deleteIcon, deleteButtonlayoutParams);

        // The row height adds topMargin so the raised badge is not clipped.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, thumbnailHeight
                + topMargin);
        selectedContainer.addView(thumbnailEx, lp);
        // The badge's tap area is widened by half a tile to the right and downward.
        attachTouchArea(thumbnailEx, deleteIcon, thumbnailWidth / 2,
                thumbnailHeight / 2);
    }

    /**
     * Widens the inner view's tap area to the right by extraRight and downward by extraBottom,
     * delivered through the outer view.
     */
    private void attachTouchArea(final View outer, final View inner,
                                 final int extraRight, final int extraBottom) {
        // Post in the parent's message queue to make sure the parent lays out
        // its children before you call getHitRect()
        outer.post(new Runnable() {
            public void run() {
                // The bounds for the delegate view
                Rect delegateArea = new Rect();
                inner.getHitRect(delegateArea);
                delegateArea.right += extraRight;
                delegateArea.bottom += extraBottom;

                // A view holds a single TouchDelegate, so this replaces any the wrapper had
                // before.
                outer.setTouchDelegate(new TouchDelegate(delegateArea, inner));
            }
        });
    }

    /**
     * @param view       folder item view holding the image
     * @param isSelected true for thumbDim size, false for thumbDim * unselectedScale
     */
    private void setTileSize(View view, boolean isSelected) {
        // The argument is a folder row; its image child is resized and must have LinearLayout
        // params. Example, with a 324x243 tile: selected stays 324x243, others become 259x194.
        view = view.findViewById(R.id.image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                .getLayoutParams();
        if (isSelected) {
            params.width = thumbWidth;
            params.height = thumbHeight;
        } else {
            params.width = (int) (thumbWidth * unselectedScale);
            params.height = (int) (thumbHeight * unselectedScale);
        }

        view.setLayoutParams(params);
    }

    /**
     * Row most recently drawn or clicked as the selected folder; the folder click handler shrinks
     * it when another folder is chosen.
     */
    private View selectedFolderView;

    private void setGoEnabled(boolean enabled) {
        goButton.setEnabled(enabled);

        if (enabled) {
            // Text color shows the state along with the enabled flag.
            goButton.setTextColor(selectedTextColor);
        } else {
            goButton.setTextColor(disabledTextColor);
        }
    }

    /* ------------- methods used for preselected images ------------- */

    /**
     * Loads all images and groups them into folders
     *
     * @return number of images found
     */
    private int loadFolders() {
        ArrayList<String> selectedUris = getIntent().getStringArrayListExtra("com.calridor.collage.extra.selected_uris");
        if (selectedUris != null && selectedUris.size() > 0) {
            // Must be set before parseFolders so the images are also indexed by id for
            // restoreSelection.
            hasPreselected = true;
        }

        long start = System.currentTimeMillis();

        Cursor cursor = queryImages();
        if (cursor == null) {
            return 0;
        }

        int folderCount = parseFolders(cursor, true);
        cursor.close();

        Logger.log("getAllFolderslast for " + (System.currentTimeMillis() - start) + "ms!");

        return folderCount;
    }

    private Cursor queryImages() {
        Cursor cur;
        try {
            // No filter and newest-first order; parseFolders relies on that order.
            cur = getContentResolver()
                    .query(Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            dateAddedColumn + " DESC");
        } catch (RuntimeException e) {
            // A RuntimeException from the provider is logged and reported as no cursor.
            DebugLog.error(ExceptionFormatter.format(e));
            cur = null;
        }

        return cur;
    }

    /**
     * Folders appear in order of their newest image. On a non-initial pass the loop stops at the
     * first row not newer than latestDate as the pass began and returns how many rows came before
     * it. Those new rows are appended at the end of their folder lists.
     */
    private int parseFolders(Cursor cur, boolean isInitial) {
        int count = cur.getCount();
        // Snapshot taken before the loop, which may raise latestDate as it reads newer rows.
        long lastScanDate = latestDate;

        // The cursor is sorted descending according to date added
        for (int i = 0; i < count; i++) {
            cur.moveToPosition(i);

            long dateAdded = getDateAdded(cur);
            // Example: latestDate 1000 and rows dated 1005, 1003, 1000; a refresh adds the first
            // two, returns 2 and leaves latestDate at 1005. The initial pass never stops early and
            // returns the full row count.
            if (dateAdded <= lastScanDate && !isInitial) {
                // Nothing newer than the last scan
                return i;
            } else if (dateAdded > latestDate) {
                latestDate = dateAdded;
            }

            // Column indexes follow the projection order.
            long id = cur.getLong(0);

            String bucketId = cur.getString(3);
            String bucketName = cur.getString(4);

            List<GalleryImage> images = folderImages.get(bucketId);
            // A bucket's FolderEntry is created when its first row is met, which fixes folder
            // order by newest image.
            if (images == null) {
                folders.add(new FolderEntry(bucketId, id, bucketName));
                images = new ArrayList<GalleryImage>();
            }

            int rotation = getOrientation(cur);
            GalleryImage galleryImage = new GalleryImage(id, rotation);
            if (hasPreselected) {
                imagesById.put(id, galleryImage);
            }
            images.add(galleryImage);
            // Storing the list again is harmless for existing buckets and records the list for a
            // new one.
            folderImages.put(bucketId, images);
        }

        return count;
    }

    /**
     * Returns index of the folder holding the last preselected image
     *
     * @return int
     */
    private int preselectedFolderIndex() {
        // Must run after loadFolders, since it searches the folders list.
        ArrayList<String> selectedUris = getIntent().getStringArrayListExtra("com.calridor.collage.extra.selected_uris");

        if (selectedUris == null) {
            return 0;
        }

        int size = selectedUris.size();
        if (size <= 0) {
            return 0;
        }

        // Only the last preselected URI decides the folder; a bucket id of "" or one not loaded
        // falls back to folder 0.
        String uriString = selectedUris.get(size - 1);
        String targetBucketId = getBucketIdFromUri(this, Uri.parse(uriString));
        for (int i = 0; i < folders.size(); i++) {
            FolderEntry folder = folders.get(i);
            if (folder.getBucketId().equals(targetBucketId)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Restores images that have been already selected (and saved in Intent)
     */
    public void restoreSelection() {
        // Mode 1 does not restore earlier picks.
        if (galleryMode == 1) {
            return;
        }

        Intent i = getIntent();
        ArrayList<String> selectedUris = i.getStringArrayListExtra("com.calridor.collage.extra.selected_uris");
        if (null != selectedUris) {
            selectedItems.clear();
            for (int j = 0, size = selectedUris.size(); j < size; j++) {
                GalleryImage image = findImageByUri(selectedUris.get(j));
                // URIs whose image is not in imagesById are skipped.
                if (image != null) {
                    addSelected(image, image.getThumbnail());
                }
            }
        }

        updateSelectionUi();

        // The id index is needed only for this restore.
        imagesById.clear();
    }

    /**
     * Finds image based on it's Uri
     *
     * @param uri String
     * @return Image entry
     */
    private GalleryImage findImageByUri(String uri) {
        // The lookup key is the MediaStore id from getImageId, so a URI that yields -1 finds no
        // image.
        long matchId = getImageId(this, Uri.parse(uri));

        return imagesById.get(matchId);
    }

    private long getDateAdded(Cursor cursor) {
        // Index 2 is DATE_ADDED in the projection.
        return cursor.getLong(2);
    }

    private int getOrientation(Cursor cursor) {

        // Index 1 is ORIENTATION in the projection.
        return cursor.getInt(1);
    }

}
