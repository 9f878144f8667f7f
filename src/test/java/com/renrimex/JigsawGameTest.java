/*
 * Plays the jigsaw end to end. Each test goes through a real level setup screen at 3 x 3 to get
 * the start intent, builds the game activity from it, and waits until the pieces are loaded and
 * the clock runs. The pieces are read from the static puzzle held by PuzzleView. Their groups show
 * which pieces are joined: 9 groups at the start and one when solved. Touches reach the puzzle
 * view as raw motion events, hints and pause are pressed as buttons, and times are checked against
 * the chronometer text and the saved puzzle state.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.renrimex.customComponents.PausedGameDialog;
import com.renrimex.customComponents.PuzzleView;
import com.renrimex.customComponents.ShopDialog;
import com.renrimex.helpers.AdHelper;
import com.renrimex.helpers.Utils;
import com.renrimex.models.Piece;
import com.renrimex.models.PuzzleGame;
import com.renrimex.models.PuzzleGenerator;
import com.renrimex.parsers.PuzzlesParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;

/** The jigsaw with its pause, resume and hints, as started from the level setup's Play (3 x 3 of the first shipped picture). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawGameTest {
    Context app = RuntimeEnvironment.getApplication();
    PuzzleGame game;

    @Before
    public void pickPuzzle() {
        // Parsing the category refills the shared puzzle list, with each puzzle's saved state read
        // from the prefs.
        new PuzzlesParser().parseXML(app, "warm");
        game = UIApplication.currentSelectedPuzzle = UIApplication.listOfPuzzles.get(0);
        UIApplication.currentPuzzleImage = null;
        AdHelper.isInterstitialFired = false;
    }

    /** Level setup: picture loaded, size 3, the button clicked; the game started with its intent and drawn once. */
    PlayPuzzleActivity play(int button) throws Exception {
        PlayPuzzleActivity a = Robolectric.buildActivity(PlayPuzzleActivity.class, toGame(button)).setup().get();
        Robo.until(() -> a.puzzleIsLoaded && a.isChronometerRunning, 20000);
        Robo.screenshot(a.getWindow().getDecorView(), "target/jigsaw.png"); // the first frame shuffles
        return a;
    }

    Intent toGame(int button) {
        LevelSetupActivity s = Robolectric.buildActivity(LevelSetupActivity.class,
                new Intent(app, LevelSetupActivity.class).putExtra("puzzleName", game.name)).setup().get();
        AdHelper.getInstance(s).onDestroy(); // fresh action-ad counts (every 10th move shows an ad)
        Robo.until(() -> UIApplication.currentPuzzleImage != null, 20000);
        ((SeekBar) s.findViewById(R.id.seekBar)).setProgress(0);
        // With the seek bar at 0 the size is 3 x 3. The intent started by the clicked button is
        // returned, and a fresh game activity is built from it.
        s.findViewById(button).performClick();
        return shadowOf(s).getNextStartedActivity();
    }

    @Test
    public void puzzleWaitsForItsReloadedPicture() {
        Intent game = toGame(R.id.btnPlay);
        UIApplication.currentPuzzleImage.recycle(); // loaded again by the game screen, slower than its 300 ms
        // Pausing the image loader keeps the reload from finishing, so the game must still be
        // waiting after 600 ms.
        ImageLoader.getInstance().pause();
        try {
            PlayPuzzleActivity a = Robolectric.buildActivity(PlayPuzzleActivity.class, game).setup().get();
            Robo.run(600);
            assertFalse(a.puzzleIsLoaded);
            ImageLoader.getInstance().resume();
            Robo.until(() -> a.puzzleIsLoaded && a.isChronometerRunning, 20000);
            // 9 pieces confirms the 3 x 3 cut once the picture arrives.
            assertEquals(9, pieces().size());
        } finally {
            // The loader is a shared singleton. Resuming it in finally keeps a failed assertion
            // from leaving it paused for later tests.
            ImageLoader.getInstance().resume();
        }
    }

    static ArrayList<Piece> pieces() {
        return PuzzleView.puzzle.getPieces();
    }

    static int groups() {
        // Counts distinct group objects: 9 when every piece is alone, 8 after one pair joins, 1
        // when solved.
        HashSet<Object> g = new HashSet<>();
        for (Piece p : pieces()) g.add(p.getGroup());
        return g.size();
    }

    static long elapsed(PlayPuzzleActivity a) {
        // Turns the chronometer text into milliseconds, e.g. "05:07" gives 307000.
        return Utils.getElipsedTimeInMilliSec(a.chronometer.getText().toString());
    }

    @Test
    public void jigsawCutShuffledDraggedSnappedSolved() throws Exception {
        game.savePuzzleState(0, 7, 1000); // an earlier best of 1 s
        PlayPuzzleActivity a = play(R.id.btnPlay);
        assertEquals(9, pieces().size());
        assertEquals(9, groups());
        // s is the on-screen step between neighbouring pieces. near counts pieces sitting exactly
        // one step right of their left neighbour on the same row.
        int s = PuzzleGenerator.pieceSize, near = 0;
        for (Piece p : pieces()) {
            assertEquals(0, Color.alpha(p.display.getPixel(0, 0))); // cut: the margin corner is empty
            assertTrue(p.inMe(p.getX() + p.getWidth() / 2, p.getY() + p.getWidth() / 2));
            // The left, right and bottom edges must lie inside the puzzle view.
            assertTrue(p.getX() >= 0 && p.getX() + p.getWidth() <= a.pv.getWidth() && p.getY() + p.getWidth() <= a.pv.getHeight());
            if (p.getLeft() != null && p.getX() - p.getLeft().getX() == s && p.getY() == p.getLeft().getY()) near++;
        }
        // A 3 x 3 puzzle has 6 left-right pairs, so fewer than 6 in place means at least one pair
        // was moved apart.
        assertTrue("shuffled", near < 6);

        // Drag the top piece to within a few pixels of its place beside its neighbour: it snaps.
        Piece p = pieces().get(8), n = p.getLeft() != null ? p.getLeft() : p.getRight();
        // tx is the x the piece takes beside n: n.x + s when n is its left neighbour, n.x - s when
        // n is its right; c is half a piece.
        int tx = n.getX() + (n == p.getLeft() ? s : -s), c = p.getWidth() / 2;
        // The drag ends 5 px right of tx and 4 px above n's row, so the asserts below show that
        // the snap pulled it exactly into place.
        drag(a.pv, p.getX() + c, p.getY() + c, tx - p.getX() + 5, n.getY() - p.getY() - 4);
        assertSame(n.getGroup(), p.getGroup());
        assertEquals(tx, p.getX());
        assertEquals(n.getY(), p.getY());
        // One joined pair leaves 8 groups, and the drag counts as one move.
        assertEquals(8, groups());
        assertEquals(1, UIApplication.numOfMoves);

        UIApplication.numOfHints = 20;
        // Each hint joins one more pair: 8 groups less 7 hints leaves 1, which solves the puzzle.
        for (int i = 0; i < 7; i++) a.llHints.performClick();
        assertEquals(1, groups());
        // Index 0 is the 3 x 3 size, now in state 7, solved.
        assertEquals(7, game.arrayOfPuzzleStates[0]);
        Robo.until(() -> shadowOf(a).peekNextStartedActivity() != null, 20000);
        Intent solved = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzleSolvedActivity.class.getName(), solved.getComponent().getClassName());
        long played = game.arrayOfPuzzlePlayedTimesInMillisec[0];
        assertEquals(played, Utils.getElipsedTimeInMilliSec(solved.getStringExtra("elapsedChrono")));
        // Each hint adds 6 s to the clock, so 7 hints give at least 42000 ms.
        assertTrue(played >= 7 * 6000);
        new PuzzlesParser().parseXML(app, "warm"); // read back from the prefs
        assertEquals(7, UIApplication.listOfPuzzles.get(0).arrayOfPuzzleStates[0]);
        // The earlier best of 1 s is kept because the new time is longer.
        assertEquals(1000, UIApplication.listOfPuzzles.get(0).arrayOfBestPuzzlePlayedTimesInMillisec[0]);
        assertTrue(a.isFinishing());
    }

    static void drag(View v, float x, float y, float dx, float dy) {
        // The single move event jumps straight to the end point 50 ms after the down, and the up
        // follows 50 ms later.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void joinedGroupDraggedByAnInnerPieceStaysInBounds() throws Exception {
        PlayPuzzleActivity a = play(R.id.btnPlay);
        int s = PuzzleGenerator.pieceSize, c = s / 2;
        Piece corner = null;
        // The corner piece has neither a left nor a top neighbour. below sits under it, and inner
        // sits to the right of below, diagonal to the corner.
        for (Piece p : pieces()) if (p.getLeft() == null && p.getTop() == null) corner = p;
        Piece below = corner.getBottom(), inner = below.getRight();
        // The corner and below are joined directly, and the pair is then moved with translate.
        below.snap(corner);
        corner.getGroup().translate(corner.getX() - a.pv.getWidth() / 2, corner.getY() - a.pv.getHeight() / 2);
        PuzzleView.bringGroupToFront(inner);
        // Dropped 5 px right of and 4 px above the spot right of below, inner snaps to the group
        // and closes an L of three pieces.
        drag(a.pv, inner.getX() + c, inner.getY() + c, below.getX() + s - inner.getX() + 5, below.getY() - inner.getY() - 4);
        assertSame(corner.getGroup(), inner.getGroup()); // an L, its bottom-right piece joined last

        // Held again by that piece and dragged far up and left: the corner piece stops the group.
        long t = SystemClock.uptimeMillis();
        float x = inner.getX() + c, y = inner.getY() + c;
        a.pv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 100 moves of 10 px each pull the touch 1000 px up and left, far past the view's left and
        // top limits.
        for (int i = 1; i <= 100; i++)
            a.pv.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x - 10 * i, y - 10 * i, 0));
        for (Piece p : corner.getGroup().group)
            assertTrue(layout(), p.getX() >= PuzzleView.maxLeft - 10 && p.getY() >= PuzzleView.maxTop - 10);
        // The corner piece, the outermost one, ends within 10 px of the limits, so it is what
        // stopped the group.
        assertTrue(corner.getX() < PuzzleView.maxLeft + 10 && corner.getY() < PuzzleView.maxTop + 10);
    }

    static String layout() {
        StringBuilder b = new StringBuilder();
        // Writes one "x,y,serial " entry per piece in list order, so two layouts match only if
        // every piece is at the same place in the same group.
        for (Piece p : pieces()) b.append(p.getX()).append(',').append(p.getY()).append(',').append(p.getGroup().serial).append(' ');
        return b.toString();
    }

    @Test
    public void pauseSavesAndResumeRestores() throws Exception {
        PlayPuzzleActivity a = play(R.id.btnPlay);
        a.llHints.performClick();
        Robo.run(3000);
        a.findViewById(R.id.btnPause).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PausedGameDialog && d.isShowing());
        long t = game.arrayOfPuzzlePlayedTimesInMillisec[0];
        // 6 is the paused state, saved by the pause itself.
        assertEquals(6, game.arrayOfPuzzleStates[0]);
        assertEquals(elapsed(a), t);
        assertTrue(t >= 9000); // 3 s played + 6 s for the hint
        String before = layout();
        d.findViewById(R.id.btnDlgBackToSetup).performClick();
        assertTrue(a.isFinishing());

        UIApplication.gameElispedTime = 0; // as after a restart of the app
        // Resume must restore the saved layout, the one joined pair and the saved time, with no
        // in-memory clock to fall back on.
        PlayPuzzleActivity b = play(R.id.btnResume);
        assertEquals(before, layout());
        assertEquals(8, groups());
        assertEquals(t, elapsed(b));
    }

    @Test
    public void hintSnapsPairCostsOneAddsTimeThenShop() throws Exception {
        PlayPuzzleActivity a = play(R.id.btnPlay);
        int hints = UIApplication.numOfHints;
        long t = elapsed(a);
        a.llHints.performClick();
        assertEquals(8, groups());
        assertEquals(hints - 1, UIApplication.numOfHints);
        assertEquals(hints - 1, UIApplication.prefs.getInt("numOfHints", -1));
        assertEquals(String.valueOf(hints - 1), a.txtNumOfHints.getText().toString());
        // Each hint adds 3 * 2000 ms to the clock.
        assertEquals(t + 3 * 2000, elapsed(a));

        UIApplication.numOfHints = 0;
        // With no hints left, a click opens the shop and joins nothing, so the group count stays
        // 8.
        a.llHints.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShopDialog && d.isShowing());
        assertEquals(8, groups());
    }
}
