// Plain stand-in for the Unity Ads SDK used for the build here; not the vendor's code.
package com.unity3d.ads;

import android.app.Activity;

import com.facebook.ads.StandInAd;

/**
 * Every placement is ready once initialized; show() puts up the full-screen "Ad" screen and the
 * ad finishes COMPLETED when it is closed.
 */
public class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { }

    private static final String DEFAULT_PLACEMENT = "video";

    private static IUnityAdsListener listener;
    private static boolean initialized, ready;

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        initialized = true;
        StandInAd.onMainLooper(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onUnityAdsReady(DEFAULT_PLACEMENT);
                listener.onUnityAdsReady("rewardedVideo");
            }
        });
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isReady(String placementId) {
        return ready;
    }

    public static void show(Activity activity) {
        show(activity, DEFAULT_PLACEMENT);
    }

    public static void show(Activity activity, final String placementId) {
        StandInAd.showScreen(activity, new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
        listener.onUnityAdsStart(placementId);
    }
}
