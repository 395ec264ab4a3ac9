/*
 * Checks how ImageSizes bounds the largest save size when the only resize step is a MadEffectItem
 * effect. The memory class set on the shadow ActivityManager limits the size, and the renderer's
 * texture size caps it whatever the memory.
 */
package c.f.mad.effect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.calridor.output.ImageSizes;

import core.base.operations.EffectStep;
import core.base.operations.ResizeStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MadEffectItemTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The max save size of a 100 MP, 2:1 image with the effect as its one step. */
    private int[] maxSize(int memoryClassMb, String overlay) {
        // At 1024 MB the texture cap is the only limit; at 64 MB memory is the limit, so the
        // overlay's weight shows in the result.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(memoryClassMb);
        ResizeStep step = new EffectStep(new MadEffectItem("Woodcut", "wood", overlay));
        // 100000000 pixels at aspect 2 would be about 14142 x 7071 at full size.
        List<ImageSizes.ImageSize> sizes = ImageSizes.computeSizes(context, 100000000, 2f, new ResizeStep[] {step});
        // The test takes the last size in the list as the largest one offered.
        ImageSizes.ImageSize max = sizes.get(sizes.size() - 1);
        return new int[] {max.width, max.height};
    }

    /**
     * At the cap the 2:1 ratio holds: 4096 wide gives 2048 high.
     */
    @Test
    public void saveSizeIsCappedAtTheTextureSizeAndAnOverlayWeighsMore() {
        // Memory would allow about 12000 x 6000; the renderer's textures take 4096 a side.
        assertArrayEquals(new int[] {4096, 2048}, maxSize(1024, ""));
        // Below the cap an overlay holds more copies, so the image gets smaller.
        assertTrue(maxSize(64, "grain")[0] < maxSize(64, null)[0]);
    }
}
