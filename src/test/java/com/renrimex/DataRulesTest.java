/*
 * Robolectric tests of the data rules: SettingsParser changes its statics only on a fully valid
 * file, PuzzlesParser locks puzzles from Constants.FIRST_LOCKED_PUZZLE_INDEX on, and PuzzleGame
 * keeps per-dimension states, played times and best times across a fresh parse. The settings
 * helpers build a temporary zip of assets holding one settings.xml and hand it to the parser
 * through a ContextWrapper. AppStartTest reuses OK and assets for its refused-settings app.
 */
package com.renrimex;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.renrimex.models.PuzzleGame;
import com.renrimex.parsers.PuzzlesParser;
import com.renrimex.parsers.SettingsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Rules the screens rest on: settings validation, puzzle list and locks, kept states and best times. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // shares the sandbox of the other tests
public class DataRulesTest {

    /**
     * All eleven fields are present and valid. The tests derive refused bodies from it by string
     * replacement.
     */
    static final String OK = "<category>cool</category><slideMode>YES</slideMode><startHints>7</startHints>"
            + "<bonusHints>2</bonusHints><bonusTimeInSeconds>60</bonusTimeInSeconds><unlockedPuzzles>1</unlockedPuzzles>"
            + "<puzzleSizeTextColor>112233</puzzleSizeTextColor><timeTextColor>FFFFFF</timeTextColor>"
            + "<hintTextColor>FFFFFF</hintTextColor><dailyRewardTimerColor>FFFFFF</dailyRewardTimerColor>"
            + "<dailyRewardRewardColor>FFFFFF</dailyRewardRewardColor>";

    /** Parses settings.xml with the given body (null: no file) through a Context whose assets hold only it. */
    static int parse(String body) throws Exception {
        AssetManager am = assets(body);
        // Only getAssets is overridden, so the parser sees just the temporary assets while
        // everything else comes from the application.
        return new SettingsParser().parseXMLFromServer(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return am;
            }
        });
    }

    /** Assets that hold only settings.xml with the given body (null: no file). */
    static AssetManager assets(String body) throws Exception {
        // Entries under assets/ in a zip are what addAssetPath loads as assets.
        File apk = File.createTempFile("assets", ".zip");
        apk.deleteOnExit();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            // For a null body the entry is named other.xml, so settings.xml is absent. The
            // concatenation then writes the text "null" into a file nothing reads.
            z.putNextEntry(new ZipEntry(body == null ? "assets/other.xml" : "assets/settings.xml"));
            z.write(("<settings>" + body + "</settings>").getBytes("UTF-8"));
        }
        // Both the constructor and addAssetPath are hidden, hence reflection.
        AssetManager am = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getPath());
        return am;
    }

    @Test
    public void settingsApplyOnlyWhenAllValid() throws Exception {
        // Refused in turn: no file, a colour with '#', a slideMode other than YES or NO, and a
        // missing startHints, where parseInt of null throws.
        assertEquals(0, parse(null));
        assertEquals(0, parse(OK.replace("112233", "#12233")));
        assertEquals(0, parse(OK.replace(">YES<", ">MAYBE<")));
        assertEquals(0, parse(OK.replace("<startHints>7</startHints>", "")));
        assertEquals("", SettingsParser.category); // the shipped values still hold
        assertEquals(5, SettingsParser.startHints);
        assertEquals(1, parse(OK));
        assertEquals("cool", SettingsParser.category);
        assertEquals("YES", SettingsParser.slideMode);
        assertEquals(7, SettingsParser.startHints);
        assertEquals("112233", SettingsParser.puzzleSizeTextColor);
    }

    @Test
    public void puzzlesLockFromTheConfiguredIndex() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(3, Constants.FIRST_LOCKED_PUZZLE_INDEX); // unlockedPuzzles in settings.xml
        // cool lists four puzzles. Index 2 is still unlocked (state 4) and index 3, the first at
        // FIRST_LOCKED_PUZZLE_INDEX, is locked (state 5).
        assertEquals(4, new PuzzlesParser().parseXML(app, "cool"));
        assertEquals(8, UIApplication.listOfPuzzles.get(3).puzzleID);
        assertEquals(4, UIApplication.listOfPuzzles.get(2).initialPuzzleState);
        assertEquals(5, UIApplication.listOfPuzzles.get(3).initialPuzzleState);
        Constants.FIRST_LOCKED_PUZZLE_INDEX = 0; // in-apps off: nothing locked
        new PuzzlesParser().parseXML(app, "cool");
        assertEquals(4, UIApplication.listOfPuzzles.get(3).initialPuzzleState);
        // A category with no XML file returns 0.
        assertEquals(0, new PuzzlesParser().parseXML(app, "none"));
    }

    @Test
    public void statesAndBestTimesSurviveARestart() {
        PuzzleGame g = new PuzzleGame(1, "Red Circle", "", "", 4);
        // Trace for dimension 2: the best becomes 12000, then 9000. After 15000 the best stays
        // 9000 while the played time becomes 15000. Dimension 0 with state 6 records 4000 played
        // and leaves its best at Long.MAX_VALUE.
        g.savePuzzleState(2, 7, 12000L);
        g.savePuzzleState(2, 7, 9000L); // faster: new best
        g.savePuzzleState(2, 7, 15000L); // slower: best stays
        g.savePuzzleState(0, 6, 4000L); // paused: played time, no best
        // Reparsing builds fresh PuzzleGame objects, so the asserted values have to come from what
        // savePuzzleState stored. Red Circle with ID 1 is warm's first puzzle.
        new PuzzlesParser().parseXML(RuntimeEnvironment.getApplication(), "warm");
        PuzzleGame p = UIApplication.listOfPuzzles.get(0);
        assertEquals(7, p.arrayOfPuzzleStates[2]);
        assertEquals(9000L, p.arrayOfBestPuzzlePlayedTimesInMillisec[2]);
        assertEquals(15000L, p.arrayOfPuzzlePlayedTimesInMillisec[2]);
        assertEquals(6, p.arrayOfPuzzleStates[0]);
        assertEquals(4000L, p.arrayOfPuzzlePlayedTimesInMillisec[0]);
        assertEquals(Long.MAX_VALUE, p.arrayOfBestPuzzlePlayedTimesInMillisec[0]);
        // The last call sets the last played dimension to 0 and the state to 6.
        assertEquals(0, p.lastPlayedDimension);
        assertEquals(6, p.lastPlayedPuzzleGameState);
        assertEquals(4, UIApplication.listOfPuzzles.get(1).arrayOfPuzzleStates[2]); // others untouched
    }
}
