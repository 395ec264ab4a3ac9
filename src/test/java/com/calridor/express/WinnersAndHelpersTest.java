/*
 * Exercises two helper families against Robolectric activities: PermissionHelper and the endless
 * scroll listeners. PermissionHelper answers at once when a permission is already granted.
 * Otherwise it asks the activity and keeps a callback for each request until the host forwards the
 * result. The endless listeners report the next page number and item count once scrolling nears
 * the end of the loaded items. Each request code comes from nextRequestCode, and the grid listener
 * is only fed scroll positions after the RecyclerView has laid out.
 */
package com.calridor.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WinnersAndHelpersTest {

    @Test
    public void permissionIsGivenAtOnceOrAskedForAndCalledBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is granted on the shadow application, so the first request takes the
        // already-granted path and never reaches the activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final List<String> results = new ArrayList<>();
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(String permission, int result) {
                results.add(permission + "=" + result);
            }
        };
        PermissionHelper helper = PermissionHelper.getInstance();
        helper.requestPermission(activity, helper.nextRequestCode(), Manifest.permission.CAMERA, callback);
        // The callback ran synchronously with result 0, PackageManager.PERMISSION_GRANTED, before
        // requestPermission returned.
        assertEquals(Arrays.asList("android.permission.CAMERA=0"), results);

        int code = helper.nextRequestCode();
        helper.requestPermission(activity, code, Manifest.permission.RECORD_AUDIO, callback);
        // RECORD_AUDIO was not granted, so the request went to the activity under the same code
        // the helper registered its callback for.
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The host hands its onRequestPermissionsResult on, as CameraActivity does.
        helper.getCallback(code).onRequestPermissionsResult(code,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        // The denial arrives as -1, PackageManager.PERMISSION_DENIED, and reaches the same user
        // callback as the earlier grant.
        assertEquals("android.permission.RECORD_AUDIO=-1", results.get(1));
        // Delivering the result unregisters the callback, so a second result for this code would
        // find nothing.
        assertNull(helper.getCallback(code));
    }

    @Test
    public void endlessListenersAskForTheNextPageNearTheEnd() {
        final List<String> pages = new ArrayList<>();
        EndlessAbsScrollListener absListener = new EndlessAbsScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                pages.add(page + "/" + totalItemsCount);
                return true;
            }
        };
        // The arguments are the first visible item, the visible count and the total. 0+10 of 20
        // requests nothing, 5+10 of 20 asks for page 2, and 25+10 of 40 asks for page 3 after the
        // total grew.
        absListener.onScroll(null, 0, 10, 20);
        absListener.onScroll(null, 5, 10, 20);
        absListener.onScroll(null, 25, 10, 40);
        assertEquals(Arrays.asList("2/20", "3/40"), pages);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        list.setLayoutManager(grid);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(200, 400));
        // Idling the main looper lets the RecyclerView measure and lay out, so the layout manager
        // reports real visible positions.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the abs listener's entries so only the grid listener's calls are checked.
        pages.clear();
        EndlessGridScrollListener gridListener = new EndlessGridScrollListener(grid) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                pages.add(page + "/" + totalItemsCount);
            }
        };
        // 4 rows of 2 show items 0-7; 2 spans make the threshold 10 items.
        gridListener.onScrolled(list, 0, 0);
        // With items 0-7 visible out of 30, the last visible position is still more than the
        // threshold away from the end, so no page is requested.
        assertEquals(0, pages.size());
        // Scrolling to item 25 brings the last visible position within the threshold of the 30
        // items, so the next call asks for page 2.
        list.scrollToPosition(25);
        shadowOf(Looper.getMainLooper()).idle();
        gridListener.onScrolled(list, 0, 0);
        assertEquals(Arrays.asList("2/30"), pages);
    }
}
