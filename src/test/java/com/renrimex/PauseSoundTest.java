/*
 * Checks the pause dialog's sound toggle on the slide game: the button text, the static flag, the
 * saved pref, its reload when the application starts again, and whether the sound manager's pool
 * plays a click. A blank 300 x 300 bitmap is set as the current picture so the game starts without
 * loading one. A second test checks the chronometer text parser.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.widget.TextView;

import com.renrimex.helpers.SoundManager;
import com.renrimex.helpers.Utils;
import com.renrimex.parsers.PuzzlesParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** Sound on / off from the pause dialog, and the chronometer text the pause saves. */
@RunWith(RobolectricTestRunner.class)
public class PauseSoundTest {

    @Test
    public void pauseDialogTogglesSoundKeptInPrefs() throws Exception {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        AdsTest.freshStatics();
        new PuzzlesParser().parseXML(app, "warm");
        UIApplication.currentSelectedPuzzle = UIApplication.listOfPuzzles.get(0);
        UIApplication.currentPuzzleImage = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Size 3 and mode 100 are passed as extras, with the puzzle id as a string.
        Activity game = Robolectric.buildActivity(PlaySlideActivity.class, new Intent(app, PlaySlideActivity.class)
                .putExtra("puzzleDimension", 3).putExtra("puzzleID", "" + UIApplication.currentSelectedPuzzle.puzzleID)
                .putExtra("puzzleGameMode", 100)).setup().get();
        Robo.run(1000);
        game.findViewById(R.id.btnPause).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        TextView sound = pause.findViewById(R.id.btnDlgSound);
        // Sound starts on, so the button first reads the sound-on text.
        assertEquals(app.getString(R.string.dlgSoundOn), sound.getText().toString());

        SoundManager sm = SoundManager.getInstance(app);
        sm.loadSounds(R.raw.click);
        // The pool is private, so it is read by reflection to check which sounds it played.
        Field f = SoundManager.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) f.get(sm));

        sound.performClick();
        assertFalse(UIApplication.soundOn);
        assertEquals(app.getString(R.string.dlgSoundOff), sound.getText().toString());
        assertFalse(UIApplication.prefs.getBoolean("soundOn", true));
        // The next start reads the choice back.
        UIApplication.soundOn = true;
        // Calling onCreate again re-reads the pref, as a fresh start would.
        app.onCreate();
        assertFalse(UIApplication.soundOn);
        pool.clearPlayed();
        sm.playSounds(R.raw.click);
        // With sound off, playSounds plays nothing.
        assertFalse(pool.wasResourcePlayed(R.raw.click));

        sound.performClick();
        assertTrue(UIApplication.prefs.getBoolean("soundOn", false));
        sm.playSounds(R.raw.click);
        assertTrue(pool.wasResourcePlayed(R.raw.click));
    }

    @Test
    public void chronometerTextToMillis() {
        // 5 min 7 s is 307 s, and 1 h 2 min 3 s is 3600 + 120 + 3 = 3723 s.
        assertEquals(307000, Utils.getElipsedTimeInMilliSec("05:07"));
        assertEquals(3723000, Utils.getElipsedTimeInMilliSec("1:02:03"));
    }
}
