// Plain stand-in for the Google Mobile Ads (AdMob) SDK used for the build here; not the vendor's code.
package com.google.android.gms.ads;

import android.content.Context;

import com.facebook.ads.StandInAd;

/** An interstitial that always fills; show() puts up the full-screen "Ad" screen. */
public class InterstitialAd {

    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        StandInAd.onMainLooper(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        StandInAd.showScreen(context, new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
        listener.onAdOpened();
    }
}
