/*
 * Robolectric tests of pack rules: the outdated and update checks driven by stored visit times,
 * owned packs opening after the ads-remove purchase, listener removal, and how splitItems sorts
 * items. Every pack comes from pack(), which varies only the release time, prefix and owned flag.
 * A stored visit time takes effect only at the next loadVisitTimes, so the first test reloads
 * after each write before checking.
 */
package packs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calridor.express.AppPreferences;
import com.calridor.framework.AppSession;
import com.calridor.framework.AppStart;
import com.calridor.utilities.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackRulesTest {
    private static final long DAY = 86400;
    private Context app;
    private long now;

    @Before
    public void start() {
        app = AppStart.start().getApplication();
        now = AppSession.getInstance().getSessionTime();
    }

    /**
     * The release time is passed as both the fifth and the sixth constructor argument.
     */
    private static Pack pack(long released, String prefix, boolean owned) {
        return new Pack(4, 0, "shapes", "sticker.shapes", released, released, "Shapes",
                new String[] { "circle.png", "square.png", "star.png" }, 1, prefix, owned);
    }

    @Test
    public void visitsDecideWhatIsOutdatedAndNeedsAnUpdate() {
        // Never visited: the session counts as the visit.
        assertFalse(pack(now - 30 * DAY, "", false).isOutdated());
        // Released within the week, or since the last visit.
        assertTrue(pack(now - DAY, "", false).needsUpdate());
        // A non-empty prefix keeps the same one-day-old pack from needing an update.
        assertFalse(pack(now - DAY, "p", false).needsUpdate());
        // commit() writes synchronously, so the load below reads this visit of 40 days ago.
        PreferenceUtils.getEditor(app).putLong("packs.visit.time.sticker", now - 40 * DAY).commit();
        Pack.loadVisitTimes(app);
        Pack old = pack(now - 30 * DAY, "", false);
        // The release (now minus 30 days) is later than the stored visit (now minus 40 days), so
        // the pack counts as outdated.
        assertTrue(old.isOutdated());

        // The first visit of the session is stored, and counts from the next load.
        Pack.markVisited(app, 4);
        assertTrue(old.isOutdated());
        assertEquals(now, PreferenceUtils.getPreferences(app).getLong("packs.visit.time.sticker", -1));
        Pack.loadVisitTimes(app);
        // After reloading, the visit (now) is later than the release, so the pack is no longer
        // outdated.
        assertFalse(old.isOutdated());
        assertFalse(old.needsUpdate());
        old.setStateDownloaded();
        // Being downloaded alone turns needsUpdate from false to true here.
        assertTrue(old.needsUpdate());
    }

    @Test
    public void ownedPacksOpenOnlyOncePaid() {
        Pack free = pack(now, "", false);
        Pack owned = pack(now, "", true);
        owned.getItems().get(0).setSelected(true);
        List<PackItem> collected = new ArrayList<>();

        assertTrue(free.isAvailable());
        assertFalse(owned.isAvailable());
        owned.collectOwnedItems(collected);
        assertTrue(collected.isEmpty());

        // The same list is reused, so the count of 1 below comes from this second call alone.
        AppPreferences.setAdsRemovePurchased(app, true);
        assertTrue(owned.isAvailable());
        owned.collectOwnedItems(collected);
        assertEquals(1, collected.size());
    }

    @Test
    public void aRemovedListenerHearsNoMoreChanges() {
        List<PackItem> changed = new ArrayList<>();
        PackManager.PackListener listener = new PackManager.PackListener() {
            public void onPackInstallRequested(Context context, int requestType, Pack pack) { }
            public void onPackChanged(Pack pack) { }
            public void onItemChanged(PackItem item) { changed.add(item); }
            public void onItemStatusChanged(PackItem item) { }
        };
        Pack pack = pack(now, "", false);
        PackManager.getInstance().addListener(listener);
        pack.getItems().get(0).setSelected(true);
        PackManager.getInstance().removeListener(listener);
        // This change comes after removal, so the list keeps only the one item from the earlier
        // change.
        pack.getItems().get(1).setSelected(true);

        assertEquals(1, changed.size());
    }

    @Test
    public void splitSortsActiveItemsBySelection() {
        Pack pack = pack(now, "", false);
        PackItem selected = pack.getItems().get(0);
        selected.setSelected(true);
        pack.getItems().get(1).setActive(false);
        List<PackItem> active = new ArrayList<>(), inactive = new ArrayList<>();

        // The selected item goes to active and the unselected active item 2 to inactive; the
        // deactivated item 1 is in neither list, as the sizes of 1 show.
        pack.splitItems(active, inactive);

        assertEquals(1, active.size());
        assertEquals(selected, active.get(0));
        assertEquals(1, inactive.size());
        assertEquals(pack.getItems().get(2), inactive.get(0));
    }
}
