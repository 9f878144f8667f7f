/*
 * Drives the real sliding game from the level setup screen into PlaySlideActivity and checks a
 * full solve, pause and resume, and hints. pickPuzzle() sets slide mode, parses the "warm"
 * category and picks its first puzzle. toGame() opens the level setup screen, waits for the
 * picture and the slide schema file, picks the smallest size and returns the intent that the
 * tapped button starts. play() builds the game from that intent and waits until the loading
 * overlay is gone and the board has a width, so touch coordinates can be worked out from its
 * cells. Game progress is checked both in the live PuzzleGame and after re-parsing the saved data.
 */
package com.renrimex.models;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrimex.*;
import com.renrimex.customComponents.PausedGameDialog;
import com.renrimex.customComponents.ShopDialog;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.Utils;
import com.renrimex.parsers.PuzzlesParser;
import com.renrimex.parsers.SettingsParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The sliding game with its pause, resume and hints, started from the level setup's Play in slide mode (3 x 3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideGameTest {
    Context app = RuntimeEnvironment.getApplication();
    PuzzleGame game;

    @Before
    public void pickPuzzle() {
        SettingsParser.slideMode = "YES";
        new PuzzlesParser().parseXML(app, "warm");
        game = UIApplication.currentSelectedPuzzle = UIApplication.listOfPuzzles.get(0);
        UIApplication.currentPuzzleImage = null;
        // The flag is reset so each test starts with it false.
        AdHelper.isInterstitialFired = false;
    }

    PlaySlideActivity play(int button) {
        PlaySlideActivity a = Robolectric.buildActivity(PlaySlideActivity.class, toGame(button)).setup().get();
        // slide() places touches by cell size, so the board must be laid out before any touch.
        Robo.until(() -> a.findViewById(R.id.rlLoading).getVisibility() == View.GONE && a.slidePuzzle.getWidth() > 0, 20000);
        return a;
    }

    /** The level setup's intent for the game, from a tap on its button. */
    Intent toGame(int button) {
        LevelSetupActivity s = Robolectric.buildActivity(LevelSetupActivity.class,
                new Intent(app, LevelSetupActivity.class).putExtra("puzzleName", game.name)).setup().get();
        AdHelper.getInstance(s).onDestroy();
        // The picture loads in the background; the test waits for up to 20 s of real time.
        Robo.until(() -> UIApplication.currentPuzzleImage != null, 20000);
        assertTrue(new File(app.getFilesDir(), "slide_schemas/schema_" + Constants.MAX_DIMENSION + ".png").exists());
        ((SeekBar) s.findViewById(R.id.seekBar)).setProgress(0);
        s.findViewById(button).performClick();
        // The started intent is only returned here; the caller builds the game screen from it.
        return shadowOf(s).getNextStartedActivity();
    }

    static long elapsed() {
        // Reads the chronometer's text back as milliseconds.
        return Utils.getElipsedTimeInMilliSec(PlaySlideActivity.chronometer.getText().toString());
    }

    static int beside(SlidePuzzle p) {
        // neighbours gives negative values for sides off the board, so this is the first real cell
        // next to the gap, or -1 if there is none.
        for (int c : p.neighbours(p.gap)) if (c >= 0) return c;
        return -1;
    }

    @Test
    public void shuffledTapAndDragSolve() {
        game.savePuzzleState(0, 7, 3600000); // an earlier best of an hour
        PlaySlideActivity a = play(R.id.btnPlay);
        SlidePuzzle p = a.slidePuzzle;
        assertFalse(p.isSolved());
        assertTrue(SlideRulesTest.solvable(p));
        // A tap moves the tile into the gap, so the gap takes the tapped cell's place and one move
        // is counted.
        int g = p.gap, c = beside(p), tile = p.order[c];
        SlideRulesTest.slide(p, c, 0, 0);
        assertEquals(tile, p.order[g]);
        assertEquals(c, p.gap);
        assertEquals(1, UIApplication.numOfMoves);

        // 2 s of looper time, so the recorded play time is at least 2000 ms.
        Robo.run(2000);
        // Tile 8, the one at the gap, sits at cell 5 with tile 5 below it; sliding 5 up from cell
        // 8 completes the order.
        p.order = new int[]{0, 1, 2, 3, 4, 8, 6, 7, 5}; // one slide up from solved
        p.gap = 5;
        SlideRulesTest.slide(p, 8, 0, -p.cellSize()); // dragged up a whole cell
        assertEquals(2, UIApplication.numOfMoves);
        // After the solve, slot 0 of the puzzle's states reads 7.
        assertEquals(7, game.arrayOfPuzzleStates[0]);
        // The solved screen starts later than the last move, so the test waits for it.
        Robo.until(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
        Intent solved = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzleSolvedActivity.class.getName(), solved.getComponent().getClassName());
        long played = Utils.getElipsedTimeInMilliSec(solved.getStringExtra("elapsedChrono"));
        assertTrue(played >= 2000);
        new PuzzlesParser().parseXML(app, "warm"); // read back from the prefs
        assertEquals(7, UIApplication.listOfPuzzles.get(0).arrayOfPuzzleStates[0]);
        // The saved best is now the played time, which replaced the earlier hour.
        assertEquals(played, UIApplication.listOfPuzzles.get(0).arrayOfBestPuzzlePlayedTimesInMillisec[0]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pauseSavesResumeRestores() {
        PlaySlideActivity a = play(R.id.btnPlay);
        Robo.run(3000);
        SlideRulesTest.slide(a.slidePuzzle, beside(a.slidePuzzle), 0, 0);
        int[] order = a.slidePuzzle.order.clone();
        a.findViewById(R.id.btnPause).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PausedGameDialog && d.isShowing());
        long t = game.arrayOfPuzzlePlayedTimesInMillisec[0];
        // Pausing saves state 6 and the play time, which is at least the 3 s run before.
        assertEquals(6, game.arrayOfPuzzleStates[0]);
        assertTrue(t >= 3000);
        d.findViewById(R.id.btnDlgBackToSetup).performClick();
        assertTrue(a.isFinishing());

        PlaySlideActivity b = play(R.id.btnResume);
        assertArrayEquals(order, b.slidePuzzle.order);
        assertEquals(1, UIApplication.numOfMoves);
        // Resume restores the board order, the move count and exactly the saved chronometer time.
        assertEquals(t, elapsed());
    }

    @Test
    public void hintCostsOneAddsTimeShowsPictureThenShop() {
        PlaySlideActivity a = play(R.id.btnPlay);
        ShadowChoreographer.setPaused(true); // animation frames only as the clock moves
        View hints = a.findViewById(R.id.llHints);
        int h = UIApplication.numOfHints;
        long t = elapsed();
        hints.performClick();
        assertEquals(h - 1, UIApplication.numOfHints);
        assertEquals(h - 1, UIApplication.prefs.getInt("numOfHints", -1));
        assertEquals(String.valueOf(h - 1), ((TextView) a.findViewById(R.id.txtNumOfHints)).getText().toString());
        // Each hint costs one, is saved and shown at once, and adds 3 x 2000 ms to the clock.
        assertEquals(t + 3 * 2000, elapsed());
        Robo.run(700);
        // 700 ms in, the board is locked and the picture is nearly opaque over it.
        assertTrue(SlidePuzzle.lockedForHintAnimation && a.slidePuzzle.hintAlpha > 0.9f); // the picture over the board
        Robo.until(() -> !SlidePuzzle.lockedForHintAnimation, 20000);
        // When the lock lifts, the picture has faded out fully.
        assertEquals(0f, a.slidePuzzle.hintAlpha, 0f);

        UIApplication.numOfHints = 0;
        hints.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShopDialog && d.isShowing());
        // With no hints left the shop opens, and the state reads 6, as after a pause.
        assertEquals(6, game.arrayOfPuzzleStates[0]);
    }

    @Test
    public void boardWaitsForItsReloadedPictureAndAHintMeanwhileOpensTheShop() {
        Intent game = toGame(R.id.btnPlay);
        UIApplication.currentPuzzleImage.recycle(); // loaded again by the game screen,
        ImageLoader.getInstance().pause(); // slower than the 300 ms before the board is built
        try {
            PlaySlideActivity a = Robolectric.buildActivity(PlaySlideActivity.class, game).setup().get();
            Robo.run(600);
            // After 600 ms the board still does not exist, because the picture has not loaded
            // again yet.
            assertNull(a.slidePuzzle);
            UIApplication.numOfHints = 0;
            a.findViewById(R.id.llHints).performClick();
            // A hint with no hints left opens the shop even before the board exists.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ShopDialog);
            ImageLoader.getInstance().resume();
            // Once the loader resumes, the board is built and the overlay hides.
            Robo.until(() -> a.slidePuzzle != null && a.findViewById(R.id.rlLoading).getVisibility() == View.GONE, 20000);
            assertFalse(a.slidePuzzle.isSolved());
        } finally {
            // The loader is resumed in any case, so it is never left paused after this test.
            ImageLoader.getInstance().resume();
        }
    }
}
