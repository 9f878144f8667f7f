// Plain stand-in for the Google Mobile Ads (AdMob) SDK used for the build here; not the vendor's code.
package com.google.android.gms.ads;

import android.content.Context;

import com.facebook.ads.StandInAd;

/** A banner that always fills: once loaded it shows the "Ad" strip. */
public class AdView extends StandInAd {

    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                showStrip(adSize.heightDp);
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
