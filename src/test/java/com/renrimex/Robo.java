package com.renrimex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper while background threads (AsyncTask, image loader) work. */
public final class Robo {

    /** Advances the main looper's clock in small steps until the condition holds; fails after ms of real time. */
    public static void until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + ms + " ms");
            step(50);
        }
    }

    /** Lets ms of looper time pass. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) step(50);
    }

    private static void step(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void screenshot(View root, String file) throws Exception {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
