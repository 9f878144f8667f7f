/*
 * Opens level setup for a puzzle built in the test, with saved states per size. It checks the
 * preview, the grid schema, the size and best-time labels, and whether Play or Resume/Restart is
 * shown. The schema is checked by counting bright vertical lines along one row of its bitmap. A
 * missing picture is used to check the retry dialog's two buttons.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrimex.helpers.AdHelper;
import com.renrimex.models.PuzzleGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Level setup for the chosen size, Play / Resume, the retry dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelSetupTest {

    @Before
    public void reset() {
        // Clears the ad singleton and the loaded picture so one test's picture is not reused in
        // the next.
        AdHelper.getInstance(null).onDestroy();
        UIApplication.currentPuzzleImage = null;
    }

    static LevelSetupActivity open(int id, String image) {
        // Each call replaces the current puzzle with one of the given id and picture path, named
        // "p" to match the extra.
        UIApplication.currentSelectedPuzzle = new PuzzleGame(id, "p", "assets://puzzles/1_icon.jpg", image, 4);
        return Robolectric.buildActivity(LevelSetupActivity.class, new Intent().putExtra("puzzleName", "p")).setup().get();
    }

    static String text(LevelSetupActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Grid lines a row of the schema crosses: size + 1. */
    static int lines(LevelSetupActivity a) {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imgPuzzleSchema)).getDrawable()).getBitmap();
        int n = 0;
        boolean was = false;
        // Counts off-to-on changes along a row one sixth of the way down the schema, so a line
        // several pixels wide counts once; a 4 x 4 grid gives 5.
        for (int x = 0; x < b.getWidth(); x++) {
            boolean on = Color.red(b.getPixel(x, b.getHeight() / 6)) > 128;
            if (on && !was) n++;
            was = on;
        }
        return n;
    }

    @Test
    public void showsSizeTimesAndButtonsAndStartsTheGame() {
        PuzzleGame g = new PuzzleGame(1, "p", "", "", 4);
        // Size index 0 (3 x 3) is solved in 65000 ms, which is 01:05, and index 1 (4 x 4) is
        // paused at 30000 ms, which is 00:30.
        g.savePuzzleState(0, 7, 65000L); // 3x3 solved
        g.savePuzzleState(1, 6, 30000L); // 4x4 paused, played last
        LevelSetupActivity a = open(1, "assets://puzzles/1.jpg");
        // The loading image is hidden once the picture has loaded.
        Robo.until(() -> a.findViewById(R.id.imgLoading).getVisibility() == View.GONE, 15000);
        assertNotNull(((ImageView) a.findViewById(R.id.imgPuzzlePreview)).getDrawable());
        assertEquals(5, lines(a));
        assertEquals("4 x 4", text(a, R.id.txtLastPlayedDimension));
        assertEquals("00:30", text(a, R.id.txtBestTime));
        // A paused size offers Resume and Restart in place of Play.
        assertEquals(View.VISIBLE, a.findViewById(R.id.llResumeRestart).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rlPlay).getVisibility());

        a.findViewById(R.id.btnResume).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayPuzzleActivity.class.getName(), i.getComponent().getClassName());
        // 101 is the mode Resume sends, and the dimension is the size itself, not its index.
        assertEquals(101, i.getIntExtra("puzzleGameMode", 0));
        assertEquals(4, i.getIntExtra("puzzleDimension", 0));

        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(0);
        // Progress 0 moves to 3 x 3, which was solved, so Play is offered and the best time reads
        // 01:05.
        assertEquals("3 x 3", text(a, R.id.txtLastPlayedDimension));
        assertEquals("01:05", text(a, R.id.txtBestTime));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlPlay).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llResumeRestart).getVisibility());
        // The schema is redrawn after the labels change, so its 4 lines are waited for.
        Robo.until(() -> lines(a) == 4, 15000);
    }

    @Test
    public void missingPictureOffersRetryAndCancelCloses() {
        LevelSetupActivity a = open(9, "assets://puzzles/none.jpg");
        // A picture path with no file fails to load and shows the retry dialog with the
        // no-internet message.
        Robo.until(() -> a.dialog.isShowing(), 15000);
        assertEquals(a.getString(R.string.noInternetError), shadowOf(a.dialog).getMessage().toString());
        int[] shows = {0};
        // The listener is set after the first show, so it counts only later shows.
        a.dialog.setOnShowListener(d -> shows[0]++);
        a.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Robo.until(() -> shows[0] == 1, 15000); // tried again, failed again
        a.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel finishes the activity within the 200 ms run.
        Robo.run(200);
        assertTrue(a.isFinishing());
    }
}
