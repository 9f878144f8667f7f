/*
 * Tests the jigsaw model on a 3 x 3 puzzle cut from a plain 300 x 300 bitmap: how near two pieces
 * must lie to count as neighbours, how snapping merges groups and lines them up, and whether a
 * saved game loads back with the same pieces, groups, links and game statics. cut() clears the
 * static listeners, puts the bitmap where PuzzleGenerator reads it
 * (UIApplication.currentPuzzleImage) and clears it again once the pieces exist.
 */
package com.renrimex.models;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Chronometer;

import com.renrimex.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jigsaw rules: snapping tolerance, group moves and merges, save and load of a game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JigsawRulesTest {
    Context app = RuntimeEnvironment.getApplication();
    Puzzle pz;

    @Before
    public void cut() {
        Puzzle.puzzleLoadedEvent = null;
        // Listeners left by other tests would otherwise be called while the puzzle is built.
        Piece.puzzleStateChangedListener = null;
        UIApplication.currentPuzzleImage = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        UIApplication.currentPuzzleImage.eraseColor(0xFF3366CC);
        // A dimension of 3 cuts 9 pieces, so index 3 lies below index 0 and index 1 lies to its
        // right.
        pz = new PuzzleGenerator(app).generatePuzzle(app, 3, "r");
        UIApplication.currentPuzzleImage = null;
    }

    /**
     * Sets the position directly, without a move or a snap.
     */
    static void at(Piece p, int x, int y) {
        p.x = x;
        p.y = y;
    }

    @Test
    public void snappingToleranceAndGroupMerging() {
        Piece a = pz.pieces.get(0), b = pz.pieces.get(1), c = pz.pieces.get(2), d = pz.pieces.get(3);
        // The tolerance is a fifth of a piece: with s = 100, t = 20.
        int s = a.size, t = s / 5;
        at(a, 100, 100);
        // b lies t too far right and t too high, which is still inside the tolerance on both axes.
        at(b, 100 + s + t, 100 - t);
        assertTrue(a.inRight() && b.inLeft());
        // One pixel more than t across is out of reach from either side.
        at(b, 100 + s + t + 1, 100);
        assertFalse(a.inRight() || b.inLeft());
        // A vertical offset of t + 1 fails as well.
        at(b, 100 + s, 100 + t + 1);
        assertFalse(a.inRight());
        at(d, 100 - t, 100 + s + t);
        assertTrue(a.inBottom() && d.inTop());
        // Piece 0 is the top-left corner, so it has no left or top neighbour to match.
        assertFalse(a.inLeft() || a.inTop()); // no neighbour there

        // c joins b where b lies, then b's group (b and c) snaps to a and moves as a whole.
        at(b, 300, 400);
        at(c, 20, 20);
        // Snapping moves c beside b, one piece width to the right at the same y, and puts both in
        // one group.
        c.snap(b);
        assertSame(b.group, c.group);
        assertEquals(300 + s, c.x);
        assertEquals(400, c.y);
        PuzzleGroup old = b.group;
        b.snap(a);
        // The merged group's old list is emptied, not dropped, and all three pieces now share a's
        // group.
        assertTrue(old.group.isEmpty());
        assertSame(a.group, b.group);
        assertSame(a.group, c.group);
        assertEquals(3, a.group.group.size());
        assertEquals(100 + s, b.x);
        assertEquals(100 + 2 * s, c.x);
        assertEquals(100, c.y);
        // Positions move by the negated arguments: c goes from 100 + 2s to 100 + 2s + 10, and from
        // y 100 to 95.
        a.group.translate(-10, 5);
        assertEquals(100 + 2 * s + 10, c.x);
        assertEquals(95, c.y);
    }

    @Test
    public void saveAndLoadRoundTrip() {
        pz.shuffle(500, 700);
        // byIndex orders the pieces by index, so the pieces at 4 and 5 form one two-piece group.
        pz.byIndex()[4].snap(pz.byIndex()[5]);
        UIApplication.numOfMoves = 7;
        Chronometer ch = new Chronometer(app);
        // "01:05" comes back below as 65000 ms.
        ch.setText("01:05");
        String dir = app.getFilesDir() + "/saved";
        pz.savePuzzle(ch, app, dir, true);
        int size = PuzzleGenerator.pieceSize;
        // The statics are zeroed, so the checks after loading show they were read from the save.
        UIApplication.numOfMoves = 0;
        UIApplication.gameElispedTime = 0;
        PuzzleGenerator.pieceSize = 0;

        // This constructor loads the game saved in dir.
        Puzzle q = new Puzzle(app, dir);
        assertEquals(7, UIApplication.numOfMoves);
        assertEquals(65000, UIApplication.gameElispedTime);
        assertEquals(size, PuzzleGenerator.pieceSize);
        assertEquals(9, q.pieces.size());
        for (int i = 0; i < 9; i++) {
            Piece p = pz.pieces.get(i), r = q.pieces.get(i);
            assertEquals(p.index, r.index);
            assertEquals(p.x, r.x);
            assertEquals(p.y, r.y);
            assertEquals(p.group.serial, r.group.serial);
            int m = p.width / 2;
            // Comparing the middle pixel shows each piece's picture was restored.
            assertEquals(p.original.getPixel(m, m), r.original.getPixel(m, m));
            // Neighbour links are rebuilt from the index in the 3-wide grid: index 4 gets left 3
            // and top 1, while index 3 has no left and index 2 no top.
            assertEquals(r.index % 3 > 0 ? r.index - 1 : -1, r.left == null ? -1 : r.left.index);
            assertEquals(r.index > 2 ? r.index - 3 : -1, r.top == null ? -1 : r.top.index);
        }
        Piece[] at = q.byIndex();
        assertSame(at[4].group, at[5].group);
        assertEquals(2, at[5].group.group.size());
    }
}
