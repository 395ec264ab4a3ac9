/*
 * Loads an image file as a bitmap held near a pixel budget and lazily encodes it to PNG or JPEG
 * bytes. getBitmap decodes on first use through decodeScaled, which subsamples via decodeFile and
 * calculateSampleSize. getBytes picks a format, encodes the bitmap and caches the result per
 * format. Every public method is synchronized on the instance, so the cached bitmap and byte
 * arrays are guarded by that one lock; recycle drops only the bitmap.
 */
package app.share;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ScaledImage {
    public enum ImageFormat {
        IMPLICIT, PNG, JPG
    }

    private final File imageFile;
    /**
     * Budget in total pixels, width times height, used as the target when subsampling during
     * decode.
     */
    private final int pixels;

    private byte[] pngBytes = null;
    private byte[] jpegBytes = null;
    private Bitmap bitmap = null;

    public ScaledImage(File imageFile, int maxPixels) {
        if (imageFile == null || !imageFile.isFile())
            throw new IllegalArgumentException("imageFile should exist");
        if (maxPixels <= 0)
            throw new IllegalArgumentException("reqPixels should be greater than 0");
        this.imageFile = imageFile;
        this.pixels = maxPixels;
    }

    /**
     * IMPLICIT chooses by the file name's lowercase ending, so "photo.PNG" gives PNG. Names ending
     * in something other than png, jpg or jpeg fall through to JPEG.
     */
    @SuppressLint("DefaultLocale")
    private Bitmap.CompressFormat toCompressFormat(ImageFormat imageFormat) {
        switch (imageFormat) {
            case PNG:
                return Bitmap.CompressFormat.PNG;
            case JPG:
                return Bitmap.CompressFormat.JPEG;
            case IMPLICIT:
                String fileName = imageFile.getName().toLowerCase();
                if (fileName.endsWith("png"))
                    return Bitmap.CompressFormat.PNG;
                else if (fileName.endsWith("jpg") || fileName.endsWith("jpeg"))
                    return Bitmap.CompressFormat.JPEG;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    public synchronized Bitmap getBitmap() {
        if (bitmap == null)
            bitmap = decodeScaled(imageFile, pixels);
        return bitmap;
    }

    public synchronized byte[] getBytes(ImageFormat imageFormat) {
        Bitmap.CompressFormat cf = toCompressFormat(imageFormat);
        // Each format has its own cache slot, so asking for PNG after JPEG encodes once more for
        // PNG but never again after that.
        if (cf == Bitmap.CompressFormat.PNG) {
            if (pngBytes == null)
                pngBytes = encode(Bitmap.CompressFormat.PNG);
            return pngBytes;
        }
        if (cf == Bitmap.CompressFormat.JPEG) {
            if (jpegBytes == null)
                jpegBytes = encode(Bitmap.CompressFormat.JPEG);
            return jpegBytes;
        }
        return new byte[]{};
    }

    /**
     * Frees the bitmap's pixels; a later getBitmap decodes again. Cached byte arrays are kept.
     */
    public synchronized void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    // Retries decoding with a quarter of the pixels after each OutOfMemoryError
    private static Bitmap decodeScaled(File imageFile, int maxPixels) {
        Bitmap bmp;
        boolean outOfMem = false;
        do {
            // A budget divided down to zero by the retries is reset to 10000 pixels before the
            // next attempt.
            if (maxPixels == 0)
                maxPixels = 10000;
            try {
                bmp = decodeFile(imageFile, maxPixels);
                outOfMem = false;
            } catch (OutOfMemoryError e) {
                outOfMem = true;
                // Example: a budget of 1,000,000 that runs out of memory is retried at 250,000,
                // then at 62,500.
                maxPixels /= 4;
                bmp = null;
                // Requests a collection and pauses half a second so freed memory can be reclaimed
                // before the next decode.
                System.gc();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                }
            }
        } while (outOfMem);
        return bmp;
    }

    private byte[] encode(Bitmap.CompressFormat cf) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bmp = getBitmap();
        if (bmp != null) {
            // JPEG is written at quality 85. PNG is lossless and ignores the quality value.
            bmp.compress(cf, 85, baos);
            return baos.toByteArray();
        }
        // A bitmap that failed to decode yields an empty array rather than null.
        return new byte[]{};
    }

    // region bitmap scaling

    private static int calculateSampleSize(BitmapFactory.Options options, int reqSize) {
        int height, width;
        double factor;

        width = options.outWidth;
        height = options.outHeight;
        // Subsampling by n shrinks both sides by n, so the factor is the square root of the area
        // ratio. Example: 4000x3000 with reqSize 1,000,000 gives sqrt(12), about 3.46, rounded up
        // to 4.
        factor = Math.sqrt(height * width / (double) reqSize);
        // Images already within the budget keep factor 1, meaning no subsampling.
        if (factor < 1)
            factor = 1;

        return (int) Math.ceil(factor);
    }

    private static Bitmap decodeFile(File file, int reqSize) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The first pass reads only the dimensions into op without allocating pixels. The second
        // pass reuses op with the computed sample size to decode the pixels.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), op);

        op.inSampleSize = calculateSampleSize(op, reqSize);
        op.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), op);
    }
    // endregion
}
