/*
 * Decodes a 400 x 300 PNG through ScaledImage under a pixel budget and checks the sampled size,
 * the leading byte of each output format, and that a recycled image decodes again when next used.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.graphics.Bitmap;

import com.calridor.framework.ImageDocumentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaledImageTest {
    @Test
    public void decodesWithinThePixelBudget() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(ImageDocumentTest.pngFile(app, "big.png", 400, 300).getPath());
        // 120000 pixels in 10000: a sample size of sqrt(12) rounded up, 4.
        ScaledImage image = new ScaledImage(file, 10000);
        Bitmap bitmap = image.getBitmap();
        // 400 / 4 = 100 and 300 / 4 = 75, so the sampling keeps the 4:3 shape.
        assertEquals(100, bitmap.getWidth());
        assertEquals(75, bitmap.getHeight());
        // 0x89 opens every PNG signature, so IMPLICIT encodes this PNG source as PNG.
        assertEquals((byte) 0x89, image.getBytes(ScaledImage.ImageFormat.IMPLICIT)[0]);
        // A recycled image decodes again for its next use.
        image.recycle();
        assertFalse(image.getBitmap().isRecycled());
        // 0xFF begins the JPEG start-of-image marker, so the JPG format really re-encodes the
        // image.
        assertEquals((byte) 0xFF, image.getBytes(ScaledImage.ImageFormat.JPG)[0]);
        // Within the budget the image keeps its size.
        assertEquals(400, new ScaledImage(file, 120000).getBitmap().getWidth());
    }
}
