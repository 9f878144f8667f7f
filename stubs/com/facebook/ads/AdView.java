// Plain stand-in for the Facebook Audience Network SDK used for the build here; not the vendor's code.
package com.facebook.ads;

import android.content.Context;

/** A banner that always fills: once loaded it shows the "Ad" strip. */
public class AdView extends StandInAd implements Ad {

    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        onMainLooper(new Runnable() {
            @Override
            public void run() {
                showStrip(adSize.heightDp);
                listener.onAdLoaded(AdView.this);
            }
        });
    }

    /** Nothing to do: the stand-in never refreshes. */
    public void disableAutoRefresh() {
    }

    public void destroy() {
        removeAllViews();
    }
}
