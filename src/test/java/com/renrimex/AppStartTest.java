/*
 * Robolectric tests with native graphics for the app's start. They check that the launcher from
 * the manifest shows the two shipped categories in order, and that a preset
 * SettingsParser.category sends MainActivity straight to that category's puzzles before it
 * finishes. RefusedSettingsApp swaps in assets whose settings.xml fails parsing, to check the
 * warning toast, the empty puzzle grid, and that a category load finishing after MainActivity is
 * destroyed shows no retry dialog. Tests set the statics they rely on, because those persist
 * between tests.
 */
package com.renrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrimex.parsers.SettingsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher activity opens the category grid of the shipped data (writes target/start.png), or the preset category. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsCategoryGrid() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest's launch intent instead of being named, so a
        // different launcher class is still what gets tested.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView grid = activity.findViewById(R.id.rvContent);
        // Waits up to 10 s for exactly two category rows, then runs a further 1.5 s before the
        // screenshot.
        Robo.until(() -> grid.getChildCount() == 2, 10000);
        Robo.run(1500);
        Robo.screenshot(activity.getWindow().getDecorView(), "target/start.png");

        // Order matters: Warm is the first row, Cool the second.
        assertEquals("Warm", ((TextView) grid.getChildAt(0).findViewById(R.id.txtCategoryTitle)).getText().toString());
        assertEquals("Cool", ((TextView) grid.getChildAt(1).findViewById(R.id.txtCategoryTitle)).getText().toString());
    }

    @Test
    public void presetCategoryOpensItsPuzzlesAndCloses() {
        SettingsParser.category = "cool";
        UIApplication.MASTER_APP_MODE = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PuzzlesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cool", next.getStringExtra("selectedCategory"));
        // MainActivity finishes after handing off to the puzzle screen.
        assertTrue(main.isFinishing());
    }

    /** The app as shipped with a settings.xml that the parser refuses (startHints "abc"). */
    public static class RefusedSettingsApp extends UIApplication {
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            try {
                // Built once per app instance. Replacing ">7<" makes startHints "abc", which
                // parseInt rejects, so the parser returns 0.
                if (assets == null) assets = DataRulesTest.assets(DataRulesTest.OK.replace(">7<", ">abc<"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return assets;
        }
    }

    @Test
    @Config(application = RefusedSettingsApp.class)
    public void refusedSettingsWarnAndOpenAnEmptyPuzzleGrid() {
        // The toast already exists before any activity is built, because the app is created for
        // this test with its refused settings.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Proveri settings.xml"));
        UIApplication.MASTER_APP_MODE = false; // as in a new process: a refused settings.xml sets neither
        SettingsParser.category = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PuzzlesActivity puzzles = Robolectric.buildActivity(PuzzlesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With no category preset, the puzzle screen stays open with an empty list instead of
        // closing.
        assertFalse(puzzles.isFinishing());
        assertTrue(UIApplication.listOfPuzzles.isEmpty());
    }

    @Test
    @Config(application = RefusedSettingsApp.class) // its assets hold no categories.xml either
    public void categoriesThatFailAfterTheScreenClosedShowNoRetryDialog() {
        UIApplication.MASTER_APP_MODE = true;
        PausedExecutorService tasks = new PausedExecutorService();
        // Background tasks queue on a paused executor, so they run only when runAll is called,
        // after MainActivity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy(); // e.g. the phone turned while the list loads
        tasks.runAll();
        Robo.run(500);
        // The failed category load, finished after destroy, must not show the error dialog.
        assertFalse(main.get().errorDialog.isShowing());
    }
}
