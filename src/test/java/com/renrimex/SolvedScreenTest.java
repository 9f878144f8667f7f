/*
 * Runs the solved screen for the first puzzle of the "warm" category and checks the shown time,
 * the native-ad carousel, both share buttons, the save to gallery and Continue. solved() prepares
 * the shared statics (the parsed puzzle list and the current puzzle) and passes the time as the
 * "elapsedChrono" extra. The ads and the sharable image are made off the main thread, so the test
 * uses Robo.until to run the looper until they appear.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrimex.helpers.AdHelper;
import com.renrimex.parsers.PuzzlesParser;

import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The solved screen after a shipped puzzle: time, shares, gallery save, Continue, native-ad carousel. */
@RunWith(RobolectricTestRunner.class)
public class SolvedScreenTest {

    // Opens the solved screen for the first shipped puzzle, with a fresh AdHelper.
    static PuzzleSolvedActivity solved(String time) {
        AdHelper.getInstance(Robolectric.buildActivity(Activity.class).get()).onDestroy();
        // Fills UIApplication.listOfPuzzles from the category's XML, so index 0 is the first
        // puzzle.
        new PuzzlesParser().parseXML(RuntimeEnvironment.getApplication(), "warm");
        UIApplication.currentSelectedPuzzle = UIApplication.listOfPuzzles.get(0);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PuzzleSolvedActivity.class).putExtra("elapsedChrono", time);
        return Robolectric.buildActivity(PuzzleSolvedActivity.class, i).setup().get();
    }

    @Test
    public void solvedScreen() {
        PuzzleSolvedActivity a = solved("01:23");
        // The time string is shown exactly as it was passed.
        assertEquals("01:23", ((TextView) a.findViewById(R.id.txtPuzzleSolvedTime)).getText().toString());

        RecyclerView pager = a.findViewById(R.id.viewpager);
        // Up to 20 s of real time for the carousel adapter and the share image, both built in the
        // background.
        Robo.until(() -> pager.getAdapter() != null && a.sharableImage != null, 20000);
        assertTrue(pager.isShown() && AdHelper.getInstance(a).getNativeAds().size() > 0);
        // The carousel has one page per loaded native ad.
        assertEquals(AdHelper.getInstance(a).getNativeAds().size(), pager.getAdapter().getItemCount());
        Robo.run(6500); // the carousel pages by itself
        // After 6.5 s of looper time the carousel has turned by exactly one page.
        assertEquals(1, ((LoopRecyclerViewPager) pager).getCurrentPosition());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        for (int id : new int[]{R.id.btnNativeShare, R.id.btnFbShare}) {
            a.findViewById(id).performClick();
            Robo.until(() -> app.peekNextStartedActivity() != null, 10000);
            Intent chooser = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Each share sends through a chooser wrapping an ACTION_SEND intent that carries the
            // image as a stream.
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        // Cleared, so the wait below notices the file written by this click.
        PuzzleSolvedActivity.file = null;
        a.findViewById(R.id.btnSaveToGallery).performClick();
        Robo.until(() -> PuzzleSolvedActivity.file != null, 10000);
        File f = PuzzleSolvedActivity.file;
        assertEquals("Red Circle.png", f.getName());
        assertTrue(f.length() > 0);
        // A result for request code 301 makes the screen toast a message that starts with the
        // saved file's path.
        shadowOf(a).callOnActivityResult(301, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(f.getPath()));

        a.findViewById(R.id.btnContinue).performClick();
        assertTrue(a.isFinishing());
    }
}
