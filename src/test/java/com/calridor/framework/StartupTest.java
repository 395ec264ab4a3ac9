/*
 * Starts the app once and checks what the start-up initializer leaves behind: the first-run flag
 * and saved version code, the sticker registry's context and its five pack lists, and the
 * thumbnail cache budget. It then shows that a second initialize call in the same process changes
 * nothing.
 */
package com.calridor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.calridor.express.StartupActivity;
import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.SizePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startRunsTheInitializerOncePerProcess() {
        Context app = AppStart.start().getApplication();

        assertFalse(SizePrefs.isFirstRun(app));
        assertEquals(1, SizePrefs.getSavedVersionCode(app));
        assertSame(app, StickerRegistry.getInstance().getContext());
        assertEquals(5, StickerRegistry.getInstance().getPackLists().size());
        // With a memory class of 16 MB, the budget is 16 * 1000000 / 8 = 2000000.
        assertEquals(DeviceUtils.getMemoryClassMb(app, 2) * 1000000 / 8, ThumbnailLoader.getInstance().maxSize);

        // A second start in the same process does nothing.
        SizePrefs.saveVersionCode(app, 7);
        // If this call initialized again, it would overwrite the 7 just saved.
        StartupActivity.initialize();
        assertEquals(7, SizePrefs.getSavedVersionCode(app));
    }
}
