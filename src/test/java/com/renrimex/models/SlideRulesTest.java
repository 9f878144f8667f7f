package com.renrimex.models;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renrimex.PlaySlideActivity;
import com.renrimex.UIApplication;
import com.renrimex.customComponents.IPuzzleStateChanged;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the sliding board: the shuffle stays solvable, only the right order counts as solved. */
@RunWith(RobolectricTestRunner.class)
public class SlideRulesTest {
    int solvedCalls;

    /** Every slide swaps the gap with a tile and moves it one cell: permutation parity == gap's distance from home. */
    static boolean solvable(SlidePuzzle p) {
        int inv = 0, d = p.dimension;
        for (int i = 0; i < p.order.length; i++)
            for (int j = i + 1; j < p.order.length; j++) if (p.order[i] > p.order[j]) inv++;
        return (inv + 2 * d - 2 - p.gap % d - p.gap / d) % 2 == 0;
    }

    static void ev(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Finger down on the cell's centre, moved by (dx, dy), lifted; (0, 0) is a tap. */
    static void slide(SlidePuzzle v, int cell, float dx, float dy) {
        int c = v.cellSize();
        float x = v.left() + cell % v.dimension * c + c / 2f, y = v.top() + cell / v.dimension * c + c / 2f;
        ev(v, MotionEvent.ACTION_DOWN, x, y);
        ev(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        ev(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    SlidePuzzle board(int dim) {
        // statics other tests may leave set
        SlidePuzzle.lockedForHintAnimation = PlaySlideActivity.pausePressedLock = UIApplication.lockForPuzzleSolvedAnimation = false;
        SlidePuzzle.puzzleStateChangedListener = new IPuzzleStateChanged() {
            public void onResolveNewState(int d) {}
            public void onPuzzleLoaded() {}
            public void onPuzzleSolved() { solvedCalls++; }
        };
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        return new SlidePuzzle(a, 100, "rules", dim, Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void shuffleIsSolvableUnsolvedAndFresh() {
        for (int dim = 3; dim <= 4; dim++) {
            SlidePuzzle p = board(dim);
            for (int k = 0; k < 12; k++) {
                UIApplication.numOfMoves = 5;
                p.generatePuzzle();
                int n = dim * dim;
                boolean[] seen = new boolean[n];
                for (int t : p.order) seen[t] = true;
                for (boolean s : seen) assertTrue(s);
                assertEquals(n - 1, p.order[p.gap]);
                assertFalse(p.isSolved());
                assertTrue(solvable(p));
                assertEquals(0, UIApplication.numOfMoves);
            }
        }
    }

    @Test
    public void solvedOnlyInOrderThenBoardLocks() {
        SlidePuzzle p = board(3);
        p.generatePuzzle();
        p.layout(0, 0, 300, 300);
        p.order = new int[]{1, 0, 2, 3, 4, 5, 6, 7, 8};
        p.gap = 8;
        assertFalse(p.isSolved()); // gap at home, two tiles swapped
        p.order = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 7};
        p.gap = 7;
        slide(p, 0, 0, 0); // not beside the gap
        slide(p, 8, -30, 0); // a drag under half a cell puts the tile back
        assertEquals(7, p.gap);
        assertEquals(0, solvedCalls);
        slide(p, 8, 0, 0);
        assertTrue(p.isSolved() && p.solved);
        assertEquals(1, solvedCalls);
        slide(p, 7, 0, 0); // the solved board takes no more moves
        assertEquals(8, p.gap);
        assertEquals(1, UIApplication.numOfMoves);
    }
}
