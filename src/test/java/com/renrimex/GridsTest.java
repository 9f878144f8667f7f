/*
 * Drives the category grid and the puzzle grid through Robolectric activities and checks what each
 * cell shows and where a tap leads. Saved puzzle states are written before the grid activity is
 * built, so the grid reads them when it is created. The two helpers find a cell by adapter
 * position and test its status overlay. The puzzle-grid test also starts level setup from a cell,
 * presses Play there, and then waits for the grid, still alive, to show the new state in that
 * cell.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrimex.customComponents.HeaderFragment;
import com.renrimex.helpers.AdHelper;
import com.renrimex.models.PuzzleGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The category grid opens a category's puzzles; the puzzle grid shows states, locks, ads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridsTest {

    /**
     * The ad helper singleton, the shop lock flag and the current picture are statics that outlive
     * one test, so each test starts with them cleared.
     */
    @Before
    public void reset() {
        AdHelper.getInstance(null).onDestroy();
        HeaderFragment.shopPressedLock = false;
        UIApplication.currentPuzzleImage = null;
    }

    /**
     * Returns null while the position has no bound view holder yet, which is why the waits check
     * for null before reading a cell.
     */
    static View cell(RecyclerView rv, int i) {
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    /**
     * True only when the cell is laid out, its status overlay is visible and its size label reads
     * exactly size, e.g. "5x5".
     */
    static boolean shows(RecyclerView rv, int i, String size) {
        View c = cell(rv, i);
        return c != null && c.findViewById(R.id.rlPuzzleStatusHolder).getVisibility() == View.VISIBLE
                && size.equals(((TextView) c.findViewById(R.id.txtLastPlayedDimension)).getText().toString());
    }

    @Test
    public void categoryTapOpensItsPuzzles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = main.findViewById(R.id.rvContent);
        Robo.until(() -> rv.getChildCount() == 2, 10000);
        cell(rv, 1).performClick(); // "Cool"
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(PuzzlesActivity.class.getName(), i.getComponent().getClassName());
        Robolectric.buildActivity(PuzzlesActivity.class, i).setup();
        // Building the puzzles activity from the started intent is what fills the shared puzzle
        // list for the tapped category.
        assertEquals("Blue Circle", UIApplication.listOfPuzzles.get(0).name);
    }

    @Test
    public void puzzleGridShowsStatesLocksAdsAndRefreshes() {
        // The first argument is the size index, and index n shows as an (n+3)x(n+3) grid, so 2 is
        // 5x5 and 1 is 4x4.
        new PuzzleGame(1, "a", "", "", 4).savePuzzleState(2, 7, 5000L); // solved 5x5
        new PuzzleGame(2, "b", "", "", 4).savePuzzleState(1, 6, 1000L); // paused 4x4
        Activity a = Robolectric.buildActivity(PuzzlesActivity.class,
                new Intent().putExtra("selectedCategory", "warm")).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvPuzzles);
        // 3 puzzles a row, a native ad after each row once ads load, the 4th puzzle (index 3) locked
        Robo.until(() -> rv.getAdapter().getItemCount() == 5 && cell(rv, 4) != null
                && cell(rv, 4).findViewById(R.id.imgLocked).getVisibility() == View.VISIBLE
                && shows(rv, 0, "5x5") && shows(rv, 1, "4x4"), 15000);
        assertEquals("Test ad 1", ((TextView) cell(rv, 3).findViewById(R.id.txtNativeAdTitle)).getText().toString());
        // The third puzzle has no saved state, so its overlay stays hidden.
        assertEquals(View.GONE, cell(rv, 2).findViewById(R.id.rlPuzzleStatusHolder).getVisibility());

        cell(rv, 4).performClick();
        assertEquals(a.getString(R.string.puzzleLockedMessage), ShadowToast.getTextOfLatestToast());
        // A locked puzzle only shows a toast; no activity is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        cell(rv, 2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(LevelSetupActivity.class.getName(), i.getComponent().getClassName());
        // Puzzle ids count from 1, so the third cell holds puzzle 3.
        assertEquals(3, UIApplication.currentSelectedPuzzle.puzzleID);
        // Play in level setup saves the new state; the grid cell then shows it
        LevelSetupActivity setup = Robolectric.buildActivity(LevelSetupActivity.class, i).setup().get();
        // Play is pressed only after level setup has loaded its picture.
        Robo.until(() -> UIApplication.currentPuzzleImage != null, 15000);
        setup.findViewById(R.id.btnPlay).performClick();
        // Level setup is left at its default 4x4 size, so the refreshed third cell must show
        // "4x4".
        Robo.until(() -> shows(rv, 2, "4x4"), 15000);
    }
}
