/*
 * Checks when the rate dialog appears on the solved screen and where each rating leads. Each
 * shownRater call opens a solved screen, which counts one call, and returns the rate dialog if it
 * is showing. A tap near the bar's right end leads to the store, and a tap near its left end asks
 * for feedback by mail. Prefs are edited between calls to move the first call back in time and to
 * clear the rated flag.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RatingBar;

import com.renrimex.customComponents.RaterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The rate dialog on the solved screen: after 2 calls and 24 h; high -> store, low -> mail; once rated, never again. */
@RunWith(RobolectricTestRunner.class)
public class RaterTest {

    static Dialog shownRater() {
        SolvedScreenTest.solved("00:10");
        Robo.run(500);
        // Earlier dialogs stay in the shown list, so only a rate dialog that is still showing
        // counts.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof RaterDialog && d.isShowing()) return d;
        return null;
    }

    // A user's tap on the rating bar at fraction x of its width.
    static void tap(Dialog d, float x) {
        RatingBar bar = d.findViewById(R.id.rbRater);
        long t = SystemClock.uptimeMillis();
        // x is a fraction of the bar's width: 0.95 taps near its right end and 0.1 near its left.
        float px = bar.getWidth() * x, py = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        Robo.run(200);
    }

    static void aDayAgo() {
        // 25 h ago is past the 24 h wait: 25 * 3600000 = 90000000 ms.
        UIApplication.prefs.edit().putLong("raterFirstCall", System.currentTimeMillis() - 25 * 3600000L).commit();
    }

    @Test
    public void rateDialog() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertNull(shownRater());      // first call
        assertNull(shownRater());      // second call, but not 24 h yet
        aDayAgo();
        Dialog d = shownRater();
        assertNotNull(d);
        while (app.getNextStartedActivity() != null) ;
        tap(d, 0.95f);
        Intent store = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renrimex", store.getDataString());

        aDayAgo();
        assertNull(shownRater());      // rated: never again

        // Removing the rated flag lets the dialog come back.
        UIApplication.prefs.edit().remove("raterRated").commit();
        d = shownRater();
        tap(d, 0.1f);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        // The positive button opens a mail to the feedback address.
        feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.run(100);
        Intent mail = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + RuntimeEnvironment.getApplication().getString(R.string.feedbackMail), mail.getDataString());
    }
}
