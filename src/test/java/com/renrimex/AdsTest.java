/*
 * Robolectric tests of the ads on the puzzle grid for category "warm": banner, native list item,
 * start interstitial, how often the onBack interstitial fires, the exit ad, and the toast for a
 * skipped rewarded video. Statics outlive a test in the sandbox, so freshStatics runs before each
 * test. It tears down the AdHelper, clears its flags and the lock flags, and resets private static
 * fields of UnityAds and DRManager through reflection, so each test starts from the same state.
 */
package com.renrimex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.drmanager.helpers.DRManager;
import com.renrimex.customComponents.HeaderFragment;
import com.renrimex.helpers.AdHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Ads through AdHelper on the puzzle grid. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Ad and reward state as in a fresh process (statics outlive a test in the sandbox). */
    static void freshStatics() throws Exception {
        AdHelper.getInstance(null).onDestroy();
        AdHelper.isInterstitialDisplayed = AdHelper.isInterstitialFired = AdHelper.isRewarded = false;
        HeaderFragment.shopPressedLock = false;
        PuzzlesActivity.startAdTried = false;
        // Reflection resets private statics: boolean fields become false and object fields such as
        // the DRManager instance become null.
        for (Field f : new Field[] {UnityAds.class.getDeclaredField("initialized"), UnityAds.class.getDeclaredField("ready"),
                DRManager.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, f.getType() == boolean.class ? false : null);
        }
    }

    @Before
    public void fresh() throws Exception {
        freshStatics();
    }

    @Test
    public void puzzleGridShowsAllAds() {
        Activity a = Robolectric.buildActivity(PuzzlesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PuzzlesActivity.class).putExtra("selectedCategory", "warm")).setup().get();
        ViewGroup banner = a.findViewById(R.id.rlAdViewHolder);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        // Native ad after every NATIVE_ADS_ROWS_SKIPPER (1) rows of three puzzles.
        Robo.until(() -> UIApplication.listOfItems.size() == 5, 5000);
        // After the list reaches five items, the item at index 3 must have itemType 2.
        assertEquals(2, UIApplication.listOfItems.get(3).itemType);
        // The start interstitial a second later.
        Robo.run(1200);
        Dialog start = ShadowDialog.getLatestDialog();
        assertTrue(start.isShowing() && AdHelper.isInterstitialDisplayed);
        start.dismiss();
        Robo.run(200);
        assertFalse(AdHelper.isInterstitialDisplayed);

        // onBack fires every 3rd call; while its ad is up, calls neither show nor count.
        AdHelper ads = AdHelper.getInstance(a);
        StringBuilder shown = new StringBuilder();
        // Trace: calls one and two count and give n, call three gives Y and shows the ad, and call
        // four runs while the ad is up, so it gives n and is not counted. After the dismiss, calls
        // five and six give n and call seven gives Y.
        for (int i = 0; i < 7; i++) {
            shown.append(ads.showInterstitalForActionName("onBack") ? 'Y' : 'n');
            if (i == 3) {
                ShadowDialog.getLatestDialog().dismiss();
                Robo.run(200);
            }
        }
        assertEquals("nnYnnnY", shown.toString());
        ShadowDialog.getLatestDialog().dismiss();
        Robo.run(200);

        // Back at the task root: the exit ad shows and the screen closes.
        Dialog last = ShadowDialog.getLatestDialog();
        // A different dialog must appear on back, so the exit ad is a new dialog rather than the
        // earlier one.
        a.onBackPressed();
        assertNotSame(last, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && a.isFinishing());
    }

    @Test
    public void skippedRewardedVideoToastsOnlyWhileTheHelperLives() throws Exception {
        Activity a = Robolectric.buildActivity(PuzzlesActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PuzzlesActivity.class).putExtra("selectedCategory", "warm")).setup().get();
        Field listener = UnityAds.class.getDeclaredField("listener"); // the stand-in can't skip: its listener is told
        // The listener registered with UnityAds is read by reflection and called directly with
        // SKIPPED.
        listener.setAccessible(true);
        ((IUnityAdsListener) listener.get(null)).onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        assertEquals(a.getString(R.string.rewardVideoUnavailable), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // After onDestroy, the same callback must produce no toast.
        AdHelper.getInstance(a).onDestroy();
        ((IUnityAdsListener) listener.get(null)).onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        assertNull(ShadowToast.getLatestToast());
    }
}
