/*
 * Loads and resizes bitmaps toward a target size in two steps. decodeResource subsamples while
 * decoding so a large resource never sits in memory at full size. createScaledBitmap then draws a
 * source rectangle into a destination rectangle on a new ARGB_8888 bitmap. The private helpers all
 * compare the source aspect ratio with the target's to decide which side limits the result.
 */
package com.renrimex.helpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {

    /**
     * CROP fills the whole target and cuts the overflow from the middle of the source; FIT keeps
     * the whole source inside the target, so one side may come out shorter.
     */
    public enum ScalingLogic {
        CROP, FIT
    }

    /**
     * Decodes with the largest sample size that still leaves the image at least as big as the
     * scaling logic needs.
     */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels; the
        // second, with the flag cleared, decodes for real.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        Rect srcRect = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        // Drawing srcRect into dstRect does both the crop and the resize in one step, and the
        // filter flag smooths the scaling.
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        // Example: a 4000x2000 source into a 400x400 target is wider. CROP divides the height,
        // 2000 / 400 = 5, while FIT divides the width, 4000 / 400 = 10. Either way the limiting
        // side stays at least the target size.
        boolean srcWider = (float) srcWidth / srcHeight > (float) dstWidth / dstHeight;
        int sample = (srcWider == (scalingLogic == ScalingLogic.FIT)) ? srcWidth / dstWidth : srcHeight / dstHeight;
        // A source smaller than the target gives 0, so the sample size is raised to 1, meaning no
        // subsampling.
        return Math.max(1, sample);
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.CROP) {
            if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
                // Example: source 4000x2000, target 400x400 gives cropWidth 2000 * 400 / 400 =
                // 2000 and left 1000, so the rect is (1000, 0, 3000, 2000).
                int cropWidth = srcHeight * dstWidth / dstHeight;
                int left = (srcWidth - cropWidth) / 2;
                return new Rect(left, 0, left + cropWidth, srcHeight);
            }
            int cropHeight = srcWidth * dstHeight / dstWidth;
            int top = (srcHeight - cropHeight) / 2;
            return new Rect(0, top, srcWidth, top + cropHeight);
        }
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        if (scalingLogic == ScalingLogic.FIT) {
            if ((float) srcWidth / srcHeight > (float) dstWidth / dstHeight) {
                // Example: source 4000x2000, target 400x400 gives 400 x 200. The max keeps a very
                // flat source from producing a zero height.
                return new Rect(0, 0, dstWidth, Math.max(1, dstWidth * srcHeight / srcWidth));
            }
            return new Rect(0, 0, Math.max(1, dstHeight * srcWidth / srcHeight), dstHeight);
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
