/*
 * Gathers the app's bitmap work. Decoding always goes through a Source that can be opened more
 * than once. decodeSize reads only the header, then decode reopens the source to decode with a
 * subsample chosen from the target size. It then rotates, crops or scales to the target in
 * transform, and retries at coarser sampling on OutOfMemoryError. Alongside this sit sizing
 * helpers, file helpers that copy streams, save raw pixel files and write PNG or JPEG (optionally
 * into the media store), and a view blur built on a separable box blur.
 */
package com.calridor.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import app.font.asset.TransformOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Decoding, sizing, writing and blurring of bitmaps.
 *
 * Byte files (saveBitmap, loadInto) hold the raw ARGB_8888 pixels of a bitmap and nothing else:
 * the caller keeps the size and reads the file back into a bitmap of that size.
 */
public final class BitmapUtils {

    /**
     * Opens a fresh stream on each call, because decoding reads the image twice, once for its
     * bounds and once for its pixels, and a used stream cannot be rewound.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    private BitmapUtils() {
    }

    //------------------------------------------------------------------------------------------ sizes

    /**
     * The largest power of two that keeps an image of imagePixels at targetPixels or more once
     * subsampled by it (its sides divided by it). 4,000,000 pixels for a 900,000 target give 2.
     */
    public static int computeSampleSize(int imagePixels, int targetPixels) {
        int sample = 1;
        // Subsampling by twice the current value would leave imagePixels / (4 * sample²) pixels,
        // so the loop doubles while that stays at the target or above. 4L keeps the product in
        // long. A target of zero or less returns 1.
        while (targetPixels > 0 && imagePixels / (4L * sample * sample) >= targetPixels) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Width and height of an image of about pixels pixels at the aspect (width / height) into
     * outBounds: 1,000,000 pixels at 4:1 give 2000x500.
     */
    public static void computeBounds(int pixels, float aspect, int[] outBounds) {
        // The two roots multiply back to pixels and divide to aspect; the double casts keep pixels
        // * aspect from losing precision in float.
        outBounds[0] = (int) Math.round(Math.sqrt(pixels * (double) aspect));
        outBounds[1] = (int) Math.round(Math.sqrt(pixels / (double) aspect));
    }

    /**
     * The size of width x height fitted into whichever of the bounds ({width, height} rows) shows
     * it largest, keeping its aspect. Without allowEnlarge the size never grows past its own.
     */
    public static int[] computeFitSize(Context context, int width, int height, boolean allowEnlarge, int[][] bounds) {
        float best = 0f;
        for (int[] b : bounds) {
            // Each bound's scale is the smaller of its two ratios, the largest scale that still
            // fits inside it, and the largest of these wins. Example: 4000x3000 gives min(0.48,
            // 0.36) = 0.36 for {1920, 1080} and 0.27 for {1080, 1920}, so the result is 1440x1080.
            best = Math.max(best, Math.min((float) b[0] / width, (float) b[1] / height));
        }
        if (!allowEnlarge) {
            best = Math.min(best, 1f);
        }
        // Math.max(1, ...) keeps the result at least 1x1, so an empty bounds array, which leaves
        // best at 0, still gives 1x1.
        return new int[] { Math.max(1, Math.round(width * best)), Math.max(1, Math.round(height * best)) };
    }

    public static int minSide(Bitmap bitmap) {
        return Math.min(bitmap.getWidth(), bitmap.getHeight());
    }

    //------------------------------------------------------------------------------------------ decode

    public static int[] getDimensions(Context context, Uri uri) throws IOException {
        // Throws IOException when the Uri cannot be opened or holds no decodable image.
        return decodeSize(uriSource(context, uri));
    }

    /**
     * A file or asset path (see StorageUtils.readText); {0, 0} when it cannot be read.
     */
    public static int[] getDimensions(Context context, String path) {
        try {
            return decodeSize(pathSource(context, path));
        } catch (IOException e) {
            Logger.error("getDimensions " + path + " " + e);
            // new int[2] is {0, 0}, the value callers must treat as unreadable.
            return new int[2];
        }
    }

    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight, TransformOptions options) throws IOException {
        return loadBitmap(context, uri, maxWidth, maxHeight, null, options);
    }

    /**
     * Decodes the region of the image (all of it when region is null) and sizes it to maxWidth x
     * maxHeight as the options say; see decode.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight, Rect region, TransformOptions options) throws IOException {
        return decode(uriSource(context, uri), maxWidth, maxHeight, region, options);
    }

    /**
     * Loads a file or asset path (see StorageUtils.readText); null when it cannot be read.
     */
    public static Bitmap loadBitmap(Context context, String path, int maxWidth, int maxHeight, TransformOptions options) {
        try {
            return decode(pathSource(context, path), maxWidth, maxHeight, null, options);
        } catch (IOException e) {
            Logger.error("loadBitmap " + path + " " + e);
            // Read and decode failures come back as null, not as an exception, so callers must
            // check the result.
            return null;
        }
    }

    private static Source uriSource(final Context context, final Uri uri) {
        return new Source() {
            @Override
            public InputStream open() throws IOException {
                InputStream in = context.getContentResolver().openInputStream(uri);
                // A null stream becomes an IOException, so every Source either returns a stream or
                // throws.
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                return in;
            }
        };
    }

    private static Source pathSource(final Context context, final String path) {
        return new Source() {
            @Override
            public InputStream open() throws IOException {
                return StorageUtils.openPath(context, path);
            }
        };
    }

    private static int[] decodeSize(Source source) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // inJustDecodeBounds fills outWidth and outHeight from the header without allocating
        // pixels; decodeStream then returns null, so the size is taken from the options.
        o.inJustDecodeBounds = true;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // Data that is not an image leaves the out sizes non-positive, and that is reported as an
        // IOException rather than as a zero-size image.
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            throw new IOException("Not an image");
        }
        return new int[] { o.outWidth, o.outHeight };
    }

    /**
     * With no positive maxWidth and maxHeight the image keeps its size. Otherwise resizeMode 1 fits
     * it inside them, never enlarging it, and resizeMode 0 makes it exactly that size, cropped from
     * the middle when keepAspect is set and stretched when not. The image is subsampled while
     * decoding as far as that allows, turned by orientation degrees, and on running out of memory
     * decoded again at half the size, at most failPolicy times.
     */
    private static Bitmap decode(Source source, int maxWidth, int maxHeight, Rect region, TransformOptions options) throws IOException {
        // A null options object stands for the defaults of a new TransformOptions.
        TransformOptions opts = options != null ? options : new TransformOptions();
        int[] size = decodeSize(source);
        int w = region != null ? region.width() : size[0];
        int h = region != null ? region.height() : size[1];
        // Turned by 90 or 270 degrees, the decoded width ends up as the output height, so the box
        // is swapped before it is compared with the unturned image. Example: max 1000x500 at
        // orientation 90 compares against a 500x1000 box.
        boolean turned = opts.orientation % 180 != 0;
        int boxW = turned ? maxHeight : maxWidth;
        int boxH = turned ? maxWidth : maxHeight;
        float scale = 1f;
        if (boxW > 0 && boxH > 0) {
            float sx = (float) boxW / w, sy = (float) boxH / h;
            // Fitting, and stretching without keepAspect, use the smaller ratio, so neither side
            // is decoded above the box. Cropping uses the larger ratio, so both sides still cover
            // the box before its middle is cut out.
            scale = opts.resizeMode == 1 || !opts.keepAspect ? Math.min(sx, sy) : Math.max(sx, sy);
        }
        int sample = 1;
        // Doubles sample while decoding at twice that sample would still keep at least scale of
        // each side. Scale 0.3 gives sample 2 (2 * 1 * 0.3 <= 1, 2 * 2 * 0.3 > 1), and transform
        // scales the half-size result the rest of the way. A scale of 1 or more leaves sample at
        // 1.
        while (2 * sample * scale <= 1f) {
            sample *= 2;
        }
        // Each retry reopens the source and doubles sample, which quarters the pixels. With
        // failPolicy 2 there are up to three decodes before the error becomes an IOException.
        for (int attempt = 0; ; attempt++) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = sample;
            // The bitmap is asked for as mutable; when no rotation or resize is needed, this is
            // the very bitmap returned.
            o.inMutable = true;
            try (InputStream in = source.open()) {
                Bitmap b;
                if (region == null) {
                    b = BitmapFactory.decodeStream(in, null, o);
                } else {
                    // The region decoder reads only the rectangle, given in full-resolution
                    // coordinates, and applies the same inSampleSize to it.
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
                    b = decoder.decodeRegion(region, o);
                    decoder.recycle();
                }
                if (b == null) {
                    throw new IOException("Cannot decode the image");
                }
                // Rotation comes before transform, so maxWidth and maxHeight apply to the upright
                // image.
                return transform(rotate(b, opts.orientation), maxWidth, maxHeight, opts);
            } catch (OutOfMemoryError e) {
                if (attempt >= opts.failPolicy) {
                    throw new IOException("Out of memory decoding the image", e);
                }
                sample *= 2;
            }
        }
    }

    private static Bitmap rotate(Bitmap b, int degrees) {
        // Whole turns, 0 and 360 included, return the input bitmap untouched.
        if (degrees % 360 == 0) {
            return b;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap turned = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
        // createBitmap can hand back its input, so b is recycled only when a new bitmap was made
        // and the result is never a recycled one.
        if (turned != b) {
            b.recycle();
        }
        return turned;
    }

    private static Bitmap transform(Bitmap b, int maxWidth, int maxHeight, TransformOptions opts) {
        // No positive box means no resize, matching decode, which in that case also leaves sample
        // at 1.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return b;
        }
        int w = b.getWidth(), h = b.getHeight();
        Bitmap out;
        if (opts.resizeMode == 1) {
            // With keepAspect, both sides get one factor, capped at 1 so nothing grows; without
            // it, each side is cut to the box on its own. Example: 3000x1000 in 1000x1000 gives
            // 1000x333 with keepAspect and 1000x1000 without.
            float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
            int tw = opts.keepAspect ? Math.max(1, Math.round(w * scale)) : Math.min(w, maxWidth);
            int th = opts.keepAspect ? Math.max(1, Math.round(h * scale)) : Math.min(h, maxHeight);
            // An unchanged size returns the input bitmap, skipping both the copy and the recycle
            // below.
            if (tw == w && th == h) {
                return b;
            }
            out = scaleBitmap(b, tw, th);
        } else if (opts.keepAspect) {
            // Crop the middle part of the target's aspect, then scale it to the target.
            float scale = Math.max((float) maxWidth / w, (float) maxHeight / h);
            // Example: 2000x1000 into 500x500 gives scale max(0.25, 0.5) = 0.5 and a 1000x1000
            // crop from left 500, top 0, which is then drawn down to 500x500.
            int cw = Math.min(w, Math.round(maxWidth / scale)), ch = Math.min(h, Math.round(maxHeight / scale));
            int left = (w - cw) / 2, top = (h - ch) / 2;
            out = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(b, new Rect(left, top, left + cw, top + ch), new Rect(0, 0, maxWidth, maxHeight),
                    new Paint(Paint.FILTER_BITMAP_FLAG));
        } else {
            out = scaleBitmap(b, maxWidth, maxHeight);
        }
        // Every path that reaches here has made a new bitmap, so the input is recycled and the
        // caller holds only the result.
        b.recycle();
        return out;
    }

    /**
     * A new mutable ARGB_8888 copy of source at width x height; source is left as it is.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rectangle draws the whole source; FILTER_BITMAP_FLAG smooths the scaled
        // pixels with bilinear filtering.
        new Canvas(out).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * The middle square of the bitmap.
     */
    public static Bitmap cropSquare(Bitmap source) {
        int side = minSide(source);
        // The offsets centre the square: a 400x300 source gives a 300x300 square from x 50, y 0.
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
    }

    /**
     * Readies a bitmap for drawing; null is allowed.
     */
    public static void prepareBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.prepareToDraw();
        }
    }

    //------------------------------------------------------------------------------------------ files

    public static void copyTo(Context context, Uri uri, File out) throws IOException {
        // Both streams close even when the copy fails; an existing out file is overwritten.
        try (InputStream in = uriSource(context, uri).open(); OutputStream os = new FileOutputStream(out)) {
            copy(in, os);
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Copies until read returns -1 and closes neither stream; closing is left to the caller.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Writes the bitmap's pixels to the byte file dir/name and returns it. An existing file is kept
     * as it is unless overwrite is set.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String dir, String name, boolean overwrite) throws IOException {
        File file = new File(dir, name);
        if (file.exists() && !overwrite) {
            return file;
        }
        StorageUtils.makeDirs(dir);
        // Other configs are first copied to ARGB_8888, so the file always holds 4 bytes a pixel,
        // the layout loadInto expects. The temporary copy is recycled once its pixels are in the
        // buffer.
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // getByteCount is the row bytes times the height, so a 100x50 ARGB_8888 bitmap writes
        // 20,000 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(argb.getByteCount());
        argb.copyPixelsToBuffer(buffer);
        if (argb != bitmap) {
            argb.recycle();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(buffer.array());
        }
        return file;
    }

    /**
     * Reads the byte file at path into target, which must have the size it was saved at.
     */
    public static void loadInto(Context context, Bitmap target, String path) throws IOException {
        // The buffer is sized from target, so the file must hold at least that many bytes; any
        // bytes past them are not read.
        byte[] pixels = new byte[target.getByteCount()];
        try (InputStream in = new FileInputStream(path)) {
            int read = 0, n;
            // read can return fewer bytes than asked for, so the loop keeps reading until the
            // buffer is full or the stream ends.
            while (read < pixels.length && (n = in.read(pixels, read, pixels.length - read)) != -1) {
                read += n;
            }
            if (read < pixels.length) {
                throw new IOException(path + " holds fewer pixels than the bitmap");
            }
        }
        target.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
    }

    /**
     * Writes the bitmap as an image file in dir: PNG for mode 1, JPEG at quality for mode 0, and
     * for other modes the format of the source (the mime type format, JPEG when unknown). The name
     * gets the format's extension, and _1, _2, ... when the file exists. With toGallery a copy goes
     * into the media store and the result carries its media Uri.
     */
    public static SaveResult writeImage(Context context, Bitmap bitmap, String format, String dir, String name, int mode, int quality, boolean toGallery)
            throws IOException {
        // Example: mode 2 with "image/png" writes PNG, while mode 2 with any other or a null
        // format writes JPEG. PNG output ignores quality.
        boolean png = mode == 1 || (mode != 0 && "image/png".equals(format));
        String ext = png ? ".png" : ".jpg";
        StorageUtils.makeDirs(dir);
        File file = new File(dir, name + ext);
        // Takes the first free name: photo.jpg, then photo_1.jpg, photo_2.jpg and so on.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ext);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
        // Without toGallery, or when the media store insert returns null, the result carries the
        // file's own file: Uri.
        Uri uri = Uri.fromFile(file);
        if (toGallery) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
            // The media entry is created first and then filled with a copy of the file's bytes;
            // the file in dir stays either way.
            Uri media = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (media != null) {
                try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(media)) {
                    copy(in, out);
                }
                uri = media;
            }
        }
        return new SaveResult(file, uri);
    }

    //------------------------------------------------------------------------------------------ blur

    /**
     * The part x, y, width x height of the view, box-blurred by radiusX and radiusY and covered with
     * overlayColor. Null for an empty part.
     */
    public static Bitmap blurFromView(View view, int x, int y, int width, int height, int radiusX, int radiusY, int overlayColor) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Translating by -x, -y makes the view's point (x, y) land at the bitmap's origin, so only
        // the requested part is drawn into it.
        canvas.translate(-x, -y);
        view.draw(canvas);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The two passes make a separable blur. The first runs along rows, with pixels 1 apart and
        // rows width apart. The second runs along columns, with pixels width apart and columns 1
        // apart.
        boxBlur(pixels, width, height, radiusX, 1, width);
        boxBlur(pixels, height, width, radiusY, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // drawColor lays overlayColor over the blurred pixels by its alpha, so a translucent
        // colour tints them and an opaque one hides them.
        new Canvas(bitmap).drawColor(overlayColor);
        return bitmap;
    }

    /**
     * Averages each pixel with radius pixels on either side along lines of length pixels; step is
     * the index distance between neighbours on a line and lineStep between lines. The edge pixels
     * repeat past the ends.
     */
    private static void boxBlur(int[] px, int length, int lines, int radius, int step, int lineStep) {
        if (radius <= 0) {
            return;
        }
        // Each line is copied out first, because the window still needs the original values after
        // earlier pixels of that line have been overwritten in px.
        int[] line = new int[length];
        int window = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = px[base + i * step];
            }
            long[] sum = new long[4];
            // The first window clamps its left side to pixel 0. Radius 1 on the line {10, 20, 30}
            // starts at 10 + 10 + 20 = 40, so pixel 0 becomes 40 / 3 = 13.
            for (int i = -radius; i <= radius; i++) {
                add(sum, line[Math.min(length - 1, Math.max(0, i))], 1);
            }
            for (int i = 0; i < length; i++) {
                // Each channel sum is divided by the window with integer truncation, and the
                // channels are packed back in ARGB order.
                px[base + i * step] = (int) (sum[0] / window) << 24 | (int) (sum[1] / window) << 16
                        | (int) (sum[2] / window) << 8 | (int) (sum[3] / window);
                // Slides the window by one pixel: it adds the pixel entering on the right and
                // drops the one leaving on the left, both clamped to the line's ends. In the
                // example, 40 + 30 - 10 = 60 gives pixel 1 the value 20.
                add(sum, line[Math.min(length - 1, i + radius + 1)], 1);
                add(sum, line[Math.max(0, i - radius)], -1);
            }
        }
    }

    private static void add(long[] sum, int color, int sign) {
        // Alpha uses >>> so the top byte comes out as 0 to 255 rather than negative.
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
