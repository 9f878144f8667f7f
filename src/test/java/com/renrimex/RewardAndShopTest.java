/*
 * Checks, under Robolectric, that the main screen's header counts down to the daily reward and
 * that the shop dialog pays hints for the reward and for a finished video. Each test starts from
 * statics reset by AdsTest.freshStatics. The countdown is driven by rewriting the saved
 * next-reward time in the "dr_manager" preferences, because the remaining time is that saved time
 * minus the real clock, and Robo.run then lets the main looper's one-second ticks pick the change
 * up. Hint counts are checked both in UIApplication.numOfHints and in the saved "numOfHints"
 * preference.
 */
package com.renrimex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drmanager.helpers.DRManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The daily reward countdown and the shop. */
@RunWith(RobolectricTestRunner.class)
public class RewardAndShopTest {

    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        AdsTest.freshStatics();
    }

    // DRManager measures real time: moving the saved reward time moves "now".
    private void rewardIn(long ms) {
        // A negative ms puts the reward time in the past, so the next tick sees zero or less
        // remaining and finishes the countdown instead of posting another tick.
        app.getSharedPreferences("dr_manager", 0).edit().putLong("nextRewardTime", System.currentTimeMillis() + ms).commit();
    }

    private String timer(Activity a) {
        return ((TextView) a.findViewById(R.id.txtDailyRewardTimer)).getText().toString();
    }

    @Test
    public void headerCountsDownThenRewardIsReadyOnce() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.run(1000);
        // Right after setup the full 600-second countdown shows, or one second less if a tick
        // crossed a second boundary, in HH:MM:SS form.
        assertTrue(timer(main), timer(main).matches("00:(10:00|09:\\d\\d)")); // bonusTimeInSeconds 600
        assertFalse(DRManager.getInstance().isDailyRewardAvailable(app));
        rewardIn(30000);
        Robo.run(1000);
        // 30 s ahead reads as 00:00:30, or 00:00:2x once a second has gone by during the looper
        // run.
        assertTrue(timer(main), timer(main).matches("00:00:(30|2\\d)"));
        rewardIn(-1);
        Robo.run(1000);
        assertEquals(View.GONE, main.findViewById(R.id.txtDailyRewardTimer).getVisibility());
        // Once the countdown ends, the header's background is created from the collect_reward
        // drawable.
        assertEquals(R.drawable.collect_reward, shadowOf(main.findViewById(R.id.imgTimerBgd).getBackground()).getCreatedFromResId());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robo.run(3000);
        // Exactly one notification, because finish stores the notified reward time and the tick
        // does not repost itself after finishing.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // A restart keeps the saved time: the reward is still there, the header shows it at once.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Availability comes from the preferences alone, and the new screen's initialisation keeps
        // the saved time because the key already exists.
        assertTrue(DRManager.getInstance().isDailyRewardAvailable(app));
        assertEquals(View.GONE, again.findViewById(R.id.txtDailyRewardTimer).getVisibility());
    }

    @Test
    public void shopCollectsRewardAndPaysFinishedVideo() {
        // The reward is ready before the main screen opens.
        rewardIn(-1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(5, UIApplication.numOfHints); // startHints
        main.findViewById(R.id.btnShop).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop.isShowing());
        // No ad network is up yet on the category screen: no video.
        shop.findViewById(R.id.btnDlgWatchVideo).performClick();
        assertEquals(app.getString(R.string.rewardVideoUnavailable), ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.btnDlgCollectReward).performClick();
        // Collecting adds 3 hints to the starting 5 and saves the new count.
        assertEquals(8, UIApplication.numOfHints); // + bonusHints 3
        assertEquals(8, UIApplication.prefs.getInt("numOfHints", 0));
        assertFalse(shop.findViewById(R.id.btnDlgCollectReward).isEnabled());
        shop.findViewById(R.id.btnDlgCloseShop).performClick();
        Robo.run(1000);
        // Collecting sets the next reward time to now plus the 600-second bonus, so the header
        // starts from 10:00 again.
        assertTrue(timer(main), timer(main).matches("00:(10:00|09:\\d\\d)"));

        PuzzlesActivity.startAdTried = true;
        Activity puzzles = Robolectric.buildActivity(PuzzlesActivity.class,
                new Intent(app, PuzzlesActivity.class).putExtra("selectedCategory", "warm")).setup().get();
        // 1.5 s of looper time lets the puzzles screen finish its startup work before the shop
        // opens.
        Robo.run(1500);
        puzzles.findViewById(R.id.btnShop).performClick();
        shop = ShadowDialog.getLatestDialog();
        shop.findViewById(R.id.btnDlgWatchVideo).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        // Here Watch video opens its own dialog on top of the shop.
        assertNotSame(shop, video);
        video.dismiss();
        // The dismissal is handled on the looper, so 200 ms are let pass before the shop closes.
        Robo.run(200);
        shop.findViewById(R.id.btnDlgCloseShop).performClick();
        assertEquals(8 + Constants.WATCH_VIDEO_REWARD_HINTS, UIApplication.numOfHints);
        // 8 hints plus the video reward are saved as 11.
        assertEquals(11, UIApplication.prefs.getInt("numOfHints", 0));
    }
}
