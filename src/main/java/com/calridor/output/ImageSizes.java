/*
 * Works out the output image sizes a save can offer within a memory budget. computeSizes takes the
 * larger of the largest copy counts reported by the steps and 1.0, and adds 0.5 to get an image
 * count. It splits a device memory figure into a per-image pixel target and lets PixelBudget and
 * each ResizeStep trim that target. It then derives bounds from the target and looks the chosen
 * dimension up in the static tables, which yields up to two fixed sizes plus one size using the
 * bounds. ImageSize carries each result and can be sent through a Parcel.
 */
package com.calridor.output;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import core.framework.ResourceIds;
import core.base.operations.ResizeStep;

import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.Logger;

import java.util.ArrayList;

public class ImageSizes
{
    /**
     * Bucket edges for findBucket; seven edges form six buckets, one per column of
     * targetDimensions.
     */
    private static final int[] thresholds;
    /**
     * Row 0 feeds sizeIds[0] and row 1 feeds sizeIds[1]; -1 means that size is skipped for the
     * bucket.
     */
    private static final int[][] targetDimensions;
    private static final int[] sizeIds;
    private static final String[] sizeNames;

    public static class ImageSize implements Parcelable
    {
        public static final Creator<ImageSize> CREATOR = new Creator<ImageSize>() {
            public ImageSize createFromParcel(Parcel in) {
                return new ImageSize(in);
            }

            public ImageSize[] newArray(int size) {
                return new ImageSize[size];
            }
        };
        int sizeId;
        String sizeName;
        public int width;
        public int height;
        public float scaledWidth;
        public float scaledHeight;
        public int mode;
        public int quality;

        /**
         * Sets scaledWidth and scaledHeight equal to w and h; they differ only if a caller changes
         * them later.
         */
        public ImageSize(int type, String name, int w, int h, int mode, int quality)
        {
            assign(type, name, w, h, mode, quality);
        }

        /**
         * Uses mode -1 and quality 100 for the sizes built in computeSizes.
         */
        ImageSize(int type, String name, int w, int h)
        {
            assign(type, name, w, h, -1, 100);
        }

        void assign(int type, String name, int w, int h, int mode, int quality)
        {
            sizeId = type;
            sizeName = name;
            width = w;
            height = h;
            this.mode = mode;
            this.quality = quality;
            scaledWidth = width;
            scaledHeight = height;
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them, or later values are
         * read from the wrong offsets.
         */
        protected ImageSize(Parcel in)
        {
            sizeId = in.readInt();
            sizeName = in.readString();
            width = in.readInt();
            height = in.readInt();
            scaledWidth = in.readFloat();
            scaledHeight = in.readFloat();
            mode = in.readInt();
            quality = in.readInt();
        }

        public int describeContents()
        {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeInt(sizeId);
            dest.writeString(sizeName);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeFloat(scaledWidth);
            dest.writeFloat(scaledHeight);
            dest.writeInt(mode);
            dest.writeInt(quality);
        }

        /**
         * Goes through assign, so the copy's scaled dimensions reset to width and height rather
         * than keeping this object's scaled values.
         */
        protected ImageSize clone()
        {
            return new ImageSize(sizeId, sizeName, width, height, mode, quality);
        }

        boolean matches(ImageSize other)
        {
            if (other == null) return false;

            // quality is not compared when mode is 1
            return (width == other.width && height == other.height && mode == other.mode &&
                (mode == 1 || quality == other.quality));
        }

        /**
         * Checks the scaled dimensions, not width and height.
         */
        boolean fitsWithin(int maxWidth, int maxHeight)
        {
            return scaledWidth <= maxWidth && scaledHeight <= maxHeight;
        }
    }

    /**
     * Tracks a memory threshold, a per-image pixel target and a count of budget rounds; callers
     * read targetPixels after the fit methods have lowered it.
     */
    public static class PixelBudget
    {
        int maxPixels;
        int targetPixels;
        int downsampleCount;

        public PixelBudget(int maxPixels, int targetPixels)
        {
            this.maxPixels = maxPixels;
            this.targetPixels = targetPixels;
        }

        /**
         * Works on local copies and writes back only targetPixels; maxPixels and downsampleCount
         * change only in shrinkThreshold.
         */
        private void fitTargetPixels(int imagePixels)
        {
            int downsampleCount = this.downsampleCount;
            int maxPixels = this.maxPixels;
            int targetPixels = this.targetPixels;
            int sampleSize = BitmapUtils.computeSampleSize(imagePixels, targetPixels);
            int pixelsAfterSampled = imagePixels / (sampleSize * sampleSize);
            // Room is needed for downsampleCount earlier targets, the subsampled source and the
            // new target. Example with downsampleCount 0, maxPixels 1000, target 800 and
            // pixelsAfterSampled 600: 600+800 is at least 1000; a quarter is 150 and the share is
            // 400, so target becomes 399, and 600+399 is below 1000, so the loop ends.
            while (downsampleCount * targetPixels + pixelsAfterSampled + targetPixels >= maxPixels)
            {
                Logger.log("Pixels after subsampled " + pixelsAfterSampled +  " + after scaled " + targetPixels  + " > OutOfMemory threashold " + maxPixels);
                int subsampledPixels = pixelsAfterSampled / 4;
                int sharedPixels = (maxPixels - pixelsAfterSampled) / (downsampleCount + 1);
                // Takes the larger of two cuts: another factor-of-two subsample, which also
                // shrinks pixelsAfterSampled, or an even share of what remains.
                if (subsampledPixels > sharedPixels)
                {
                    targetPixels = subsampledPixels - 1;
                    pixelsAfterSampled = subsampledPixels;
                    Logger.log("Decrease the target pixle number to " + targetPixels + " by down sampling.");
                }
                else
                {
                    targetPixels = sharedPixels - 1;
                    Logger.log("Decrease the target pixle number to " + targetPixels + " by scaling down.");
                }
            }
            this.targetPixels = targetPixels;
        }


        public void fitToPixels(int pixels)
        {
            fitTargetPixels(pixels);
        }

        /**
         * Fits first, then tightens, so any later fit must also leave room for one more earlier
         * target under a threshold about 92% as large.
         */
        public void fitAndShrink(int pixels)
        {
            fitTargetPixels(pixels);
            shrinkThreshold();
        }

        public void fitScaled(int pixels, float scale)
        {
            fitTargetPixelsScaled(pixels, scale);
        }

        private void shrinkThreshold()
        {
            this.downsampleCount++;
            this.maxPixels = (int) (maxPixels * 0.92f);
        }

        /**
         * Only ever lowers targetPixels. Example: target 1,000,000, scale 4, imagePixels 1000
         * gives targetDim 2000, ratios 0.5 and 2, so s is 0.5 and target becomes 250,000.
         */
        public void limitScale(int imagePixels, float scale)
        {
            float bitmapPixels = targetPixels;
            float targetDim = (float) Math.sqrt(bitmapPixels * scale);
            float scale1 = imagePixels / targetDim;
            float scale2 = imagePixels / (targetDim / scale);
            float s = Math.min(scale1, scale2);
            if (s < 1.0f)
            {
                bitmapPixels = bitmapPixels * s * s;
                targetPixels = (int) bitmapPixels;
            }
        }

        /**
         * Like fitTargetPixels, but the new bitmap counts as targetPixels times scale and the
         * remaining room is shared over downsampleCount plus scale.
         */
        private void fitTargetPixelsScaled(int imagePixels, float scale)
        {
            int downsampleCount = this.downsampleCount;
            int maxPixels = this.maxPixels;
            int targetPixels = this.targetPixels;
            Logger.logAll("Original target pixle number:", targetPixels);
            int sampleSize = BitmapUtils.computeSampleSize(imagePixels, (int) (targetPixels * scale));
            int pixelsAfterSampled = imagePixels / (sampleSize * sampleSize);
            while (downsampleCount * targetPixels + pixelsAfterSampled + (int) (targetPixels * scale) >= maxPixels)
            {
                Logger.logAll("Pixels after subsampled", pixelsAfterSampled, "+ after scaled", (int) (targetPixels * scale), "> OutOfMemory threshold", maxPixels);
                int subsampledPixels = pixelsAfterSampled / 4;
                int sharedPixels = (int) ((maxPixels - pixelsAfterSampled) / (downsampleCount + scale));
                if (subsampledPixels > sharedPixels)
                {
                    targetPixels = subsampledPixels - 1;
                    pixelsAfterSampled = subsampledPixels;
                    Logger.logAll("Decrease the target pixle number to", targetPixels, "by down sampling.");
                }
                else
                {
                    // When the target is already at or under the share, it drops by one per pass
                    // instead of rising to the share.
                    if(targetPixels <= sharedPixels) targetPixels = targetPixels - 1;
                    else targetPixels = sharedPixels - 1;
                    Logger.logAll("Decrease the target pixle number to", targetPixels, "by scaling down.");
                }
            }

            this.targetPixels = targetPixels;
        }
    }

    /**
     * A value matches bucket i when thresholds[i] < value <= thresholds[i + 1]; values at or below
     * the first edge give -1. Example: 900 falls in bucket 2 (800 to 1024).
     */
    private static int findBucket(int[] thresholds, int value)
    {
        for (int i = 0, len = thresholds.length - 1; i < len; ++i)
        {
            if (value > thresholds[i] && value <= thresholds[i + 1])
            {
                return i;
            }
        }
        return -1;
    }

    public static ArrayList<ImageSize> computeSizes(Context context, int originalPixels, float aspectRatio, ResizeStep[] steps)
    {
        float maxImageCount = maxCopies(steps);
        float imageCount = 0.5f + maxImageCount;
        ArrayList<ImageSize> sizes = new ArrayList<ImageSize>();
        Logger.log("*****Image pixels " + originalPixels + " image copies " + imageCount);
        // Example: a memory class of 64 makes maxMem 16,777,216.
        int targetPixels = computePixelTarget(context, 512 * 512 * DeviceUtils.getMemoryClassMb(context, 2), imageCount, originalPixels, aspectRatio, steps);
        // The target never exceeds the source pixel count.
        if (targetPixels > originalPixels) targetPixels = originalPixels;
        int[] bounds = new int[2];
        BitmapUtils.computeBounds(targetPixels, aspectRatio, bounds);
        int dim = (aspectRatio > 1.0f) ? bounds[0] : bounds[1];
        // Example: dim 900 gives bucket 2, so sizes 500 and 800 are added; with aspectRatio 1.5
        // these become 500x333 and 800x533.
        int bucket = findBucket(thresholds, dim);
        if (bucket != -1)
        {
            for (int i = 0; i <= 1; i++)
            {
                int size = targetDimensions[i][bucket];
                if (size != -1)
                {
                    int w, h;
                    if (aspectRatio > 1.0f)
                    {
                        w = size;
                        h = (int) (size / aspectRatio);
                    }
                    else
                    {
                        w = (int) (size * aspectRatio);
                        h = size;
                    }
                    sizes.add(new ImageSize(sizeIds[i], sizeNames[i], w, h));
                }
            }
        }
        // The size built from the bounds is added even when no bucket matches.
        sizes.add(new ImageSize(sizeIds[2], sizeNames[2], bounds[0], bounds[1]));
        return sizes;
    }

    private static int computePixelTarget(Context context, int maxMem, float imageCount, int originalPixels, float aspectRatio, ResizeStep[] steps)
    {
        // Example: maxMem 16,777,216 and imageCount 1.5 give a threshold of about 13.09 million
        // and a target of 11,184,810 before fitting.
        int maxPixels = (int) (maxMem * 0.78f);
        int targetPixels = (int) (maxMem / imageCount);
        PixelBudget budget = new PixelBudget(maxPixels, targetPixels);
        budget.fitAndShrink(originalPixels);
        // Steps run in array order, each seeing the budget left by the ones before.
        for (ResizeStep s : steps)
        {
            s.adjustBudget(context, budget, aspectRatio);
        }
        return budget.targetPixels;
    }

    private static float maxCopies(ResizeStep[] steps)
    {
        float maxCopies = 1.0f;
        for (ResizeStep s : steps)
        {
            float c = s.getCopyCount();
            if (c > maxCopies) maxCopies = c;
        }
        return maxCopies;
    }

    static
    {
        thresholds = new int[] { 320, 500, 800, 1024, 1600, 2048, Integer.MAX_VALUE };
        targetDimensions = new int[][] { { 240, 320, 500, 500, 640, 640 }, { -1, -1, 800, 1024, 1600, 2048 } };
        sizeIds = new int[] { ResourceIds.small, ResourceIds.medium, ResourceIds.max };
        sizeNames = new String[] { "small", "medium", "max" };
    }

}
