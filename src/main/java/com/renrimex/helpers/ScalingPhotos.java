/*
 * Returns a new bitmap stretched to exactly width by height with filtering, whatever the source
 * aspect ratio; the context plays no part.
 */
package com.renrimex.helpers;

import android.content.Context;
import android.graphics.Bitmap;

public class ScalingPhotos {

    public static Bitmap scaleBitmapToDimension(Context context, Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
