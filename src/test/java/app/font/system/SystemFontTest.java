/*
 * Checks the system font family through its preview path: the family has seven faces, the one at
 * index 1 can be selected and is usable, and rendering its thumbnail at 90 x 40 gives a drawn
 * bitmap rather than the placeholder. The same render must also leave a cached file named serif_1
 * in the directory held in SystemFont's static systemDir field, read here by reflection.
 */
package app.font.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calridor.framework.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import packs.ImageHolder;
import packs.ItemList;
import packs.PackItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemFontTest {

    @Test
    public void sevenUsableFacesWithAbcPreviewsCachedOnDisk() {
        // AppStart.start() returns a started screen; its application is the context used for the
        // render.
        Context app = AppStart.start().getApplication();
        ItemList family = SystemFont.getFamily();
        assertEquals(7, family.size());
        PackItem bold = family.get(1);
        bold.setSelected(true);
        assertTrue(bold.isUsable() && bold.isSelected());

        // The render is what writes the cached file checked below, so the file check must come
        // after it.
        Bitmap preview = bold.getThumbnail().render(app, 90, 40);

        assertNotSame(ImageHolder.PLACEHOLDER, preview);
        // More than 20 white pixels is taken as a sign that glyphs were drawn; a blank bitmap
        // counts none.
        assertTrue(countWhite(preview) > 20);
        String dir = ReflectionHelpers.getStaticField(SystemFont.class, "systemDir");
        assertTrue(new File(dir, "serif_1").exists());
    }

    /**
     * Counts only pixels exactly equal to opaque white, so blended edge pixels of the glyphs are
     * not counted.
     */
    private static int countWhite(Bitmap bitmap) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                n += bitmap.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        return n;
    }
}
