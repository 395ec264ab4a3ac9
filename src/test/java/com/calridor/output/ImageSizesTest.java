/*
 * Checks ImageSizes.computeSizes. From a pixel count, an aspect ratio and pending resize steps, it
 * offers a list of save sizes: small, medium and max. The offered sizes depend on the image's
 * longer side, and max is capped by memory. The first test traces the size buckets. The second
 * shows the memory cap and how a step's copy count shrinks it further.
 */
package com.calridor.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import app.core.ResourceIds;

import com.calridor.utilities.DeviceUtils;

import core.base.operations.ResizeStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageSizesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void assertSize(ImageSizes.ImageSize size, int id, int width, int height) {
        assertEquals(id, size.sizeId);
        assertEquals(width, size.width);
        assertEquals(height, size.height);
    }

    @Test
    public void offersSmallMediumAndMaxByTheLongerSide() {
        // The ids are the ones the save dialog matches its buttons against.
        List<ImageSizes.ImageSize> sizes = ImageSizes.computeSizes(app, 1200 * 900, 1200f / 900, new ResizeStep[0]);
        assertEquals(3, sizes.size());
        assertSize(sizes.get(0), ResourceIds.small, 500, 375);
        assertSize(sizes.get(1), ResourceIds.medium, 1024, 768);
        assertSize(sizes.get(2), ResourceIds.max, 1200, 900);

        // Portrait 600x800 falls in the 500-800 bucket, which has no medium size.
        sizes = ImageSizes.computeSizes(app, 600 * 800, 600f / 800, new ResizeStep[0]);
        assertEquals(2, sizes.size());
        // Small puts 320 on the longer side, and 320 * 0.75 gives the width of 240.
        assertSize(sizes.get(0), ResourceIds.small, 240, 320);
        assertSize(sizes.get(1), ResourceIds.max, 600, 800);

        // A side of 320 or less offers max alone.
        sizes = ImageSizes.computeSizes(app, 300 * 200, 1.5f, new ResizeStep[0]);
        assertEquals(1, sizes.size());
        assertSize(sizes.get(0), ResourceIds.max, 300, 200);
    }

    @Test
    public void maxSizeFitsTheMemoryAndShrinksWithStepCopies() {
        // Robolectric's 16 MB heap holds less than this image with a copy.
        int memoryPixels = 512 * 512 * DeviceUtils.getMemoryClassMb(app, 2);
        int pixels = 1500 * 1125;
        List<ImageSizes.ImageSize> sizes = ImageSizes.computeSizes(app, pixels, 4f / 3, new ResizeStep[0]);
        ImageSizes.ImageSize max = sizes.get(sizes.size() - 1);
        int maxPixels = max.width * max.height;
        assertTrue(maxPixels < pixels);
        assertTrue(pixels + maxPixels < 0.78f * memoryPixels);
        // The shrunken max keeps the 4:3 aspect within 0.01.
        assertEquals(4f / 3, (float) max.width / max.height, 0.01f);

        // This step reports three copies, so more copies of the image must fit in memory and max
        // drops further.
        ResizeStep threeCopies = new ResizeStep() {
            @Override
            public Bitmap apply(Context context, Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public float getCopyCount() {
                return 3f;
            }

            @Override
            public void writeToParcel(android.os.Parcel dest, int flags) {
            }
        };
        sizes = ImageSizes.computeSizes(app, pixels, 4f / 3, new ResizeStep[] {threeCopies});
        ImageSizes.ImageSize smallerMax = sizes.get(sizes.size() - 1);
        assertTrue(smallerMax.width * smallerMax.height < maxPixels);
    }
}
