/*
 * Static helpers shared by the screens. They provide a running-sum box blur (with a quarter-size
 * variant for backgrounds), snapshots of views into bitmaps, slide transitions and a black
 * navigation bar. They also turn chronometer text into milliseconds and format countdowns, and
 * build the save folder for a puzzle size. Other helpers report the screen diagonal and add reward
 * hints to the count held in UIApplication, persisting it and playing a sound.
 */
package com.renrimex.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renrimex.R;
import com.renrimex.UIApplication;

import java.util.Locale;

public class Utils {

    /**
     * Box blur in plain Java: a horizontal then a vertical running-sum pass over the pixels.
     * Works on a copy, so the bitmap passed in (often a cached one) is left untouched.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        // The first pass blurs rows from pix into tmp, and the second blurs columns from tmp back
        // into pix.
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Rows: h lines of w pixels, neighbours 1 apart, lines w apart.
        blurPass(pix, tmp, h, w, radius, 1, w);
        blurPass(tmp, pix, w, h, radius, w, 1);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each pixel with its radius neighbours along the lines; edge pixels repeat.
    private static void blurPass(int[] in, int[] out, int lines, int len, int radius, int step, int lineStep) {
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Window positions before the line start are clamped to its first pixel, so with
            // radius 2 the first pixel is counted three times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel sum divided by div stays within 0..255, so the shifted channels
                // never overlap when packed.
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slides the window one step by dropping the pixel at i - radius and adding the
                // one at i + radius + 1, both clamped. With radius 1 the window at i = 0 is [p0,
                // p0, p1] and at i = 1 it becomes [p0, p1, p2].
                int pOut = in[base + Math.max(i - radius, 0) * step];
                int pIn = in[base + Math.min(i + radius + 1, len - 1) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * Blurs a quarter-size copy (the result is only used as a dialog background), so a null
     * image gives null.
     */
    public static Bitmap blurImage(Context context, Bitmap image, int radius) {
        if (image == null) {
            return null;
        }
        // Each side is at least 1, so images under 4 pixels wide or tall still scale.
        Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, image.getWidth() / 4),
                Math.max(1, image.getHeight() / 4), true);
        // The radius shrinks with the image so the visible blur stays about the same, and is at
        // least 1 so some blur always happens.
        return fastblur(small, Math.max(1, radius / 4));
    }

    public static Bitmap loadBitmapFromView(View view) {
        // A view that has not been laid out yet has zero size, and a bitmap cannot be created with
        // a zero side.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getBitmapFromView(View view) {
        return loadBitmapFromView(view);
    }

    public static View getRootViewForActivity(Activity activity) {
        // Returns the content area holding the activity's layout, without the window decor around
        // it.
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static void startActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void exitActivityAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void darkSoftKey(Activity activity) {
        // setNavigationBarColor exists only from Lollipop, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * One folder per puzzle and size under the app's files, where a paused jigsaw is saved.
     */
    public static String getPuzzleDirectoryLocation(Context context, String puzzleID, int dimension) {
        // Example: puzzle "12" at dimension 4 gives <filesDir>/puzzles/12_4.
        return context.getFilesDir() + "/puzzles/" + puzzleID + "_" + dimension;
    }

    /**
     * Chronometer text "MM:SS" or "H:MM:SS" to milliseconds.
     */
    public static long getElipsedTimeInMilliSec(String chronometerText) {
        long seconds = 0;
        // Each part shifts the total by a factor of 60: "1:02:03" gives 1, then 62, then 3723
        // seconds, returned as 3723000. A non-numeric part throws NumberFormatException.
        for (String part : chronometerText.trim().split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds * 1000;
    }

    public static void addRewardHints(Activity activity, boolean showMessage, int hints) {
        UIApplication.numOfHints += hints;
        // The in-memory count and the saved preference are updated together so a restart sees the
        // same total.
        UIApplication.editor.putInt("numOfHints", UIApplication.numOfHints).apply();
        SoundManager.getInstance(activity).playSounds(R.raw.collect_reward);
        if (showMessage) {
            Toast.makeText(activity, activity.getString(R.string.helpers_rewardHints, hints), Toast.LENGTH_SHORT).show();
        }
    }

    public static double getScreenSizeInInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch on each axis give physical inches, and the diagonal
        // follows from Pythagoras.
        double x = dm.widthPixels / dm.xdpi;
        double y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Shows the countdown as HH:MM:SS; with showDays whole days go in front as "Nd ".
     */
    public static void displayTimer(long millis, TextView textView, boolean showDays) {
        long s = millis / 1000;
        String text = String.format(Locale.US, "%02d:%02d:%02d", (showDays ? s % 86400 : s) / 3600, s / 60 % 60, s % 60);
        textView.setText(showDays && s >= 86400 ? s / 86400 + "d " + text : text);
    }
}
